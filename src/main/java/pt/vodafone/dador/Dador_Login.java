/*
 * Performs the automatic login for a host activity, either with the stored user name and password
 * or through the activity's Facebook handle, and handles the server replies. The constructor
 * decides whether to log in and shows a progress dialog. login then sends a request or starts the
 * Facebook flow, whose justLoggedin callback sends the token. Request ids are kept in requestIds
 * so receivedResponse can tell replies apart. On success the user JSON is stored in the
 * application, a share-parameters request is sent, and the ranking screen may be opened.
 */
package pt.vodafone.dador;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.activities.Activity_Commuter;
import pt.vodafone.dador.activities.Activity_e42_ranking;
import pt.vodafone.dador.communication.CommSettings;

public class Dador_Login extends Activity_Commuter  {

	Activity_Commuter mActivity;
	ProgressDialog pb;

	public Dador_Login(Activity_Commuter activity) {
		mActivity = activity;
		if (!mActivity.checkLoggedin()) {
			// Skips login unless Facebook login is set, or both stored credentials are non-blank
			// and no user id is already loaded; for example, user "a", password "" and no Facebook
			// returns with nothing shown.
			if ((mActivity.getDadorAplication().getLoginPassword().getName()
					.trim().isEmpty()
					|| mActivity.getDadorAplication().getLoginPassword()
							.getValue().trim().isEmpty()
					|| mActivity.getDadorAplication().getLoggedUID() != -1)
					&& !mActivity.getDadorAplication().isLoggedFacebook()) {
				return;
			}
			pb = ProgressDialog.show(activity, "Informação",
					"Efectuando ligação ao servidor...");

			login();
		}
	}

	private void login() {

		String user = mActivity.getDadorAplication().getLoginPassword()
				.getName();
		String passwd = mActivity.getDadorAplication().getLoginPassword()
				.getValue();

		// The Facebook flag read here is the persisted one loaded by setSharedPreferences.
		if (!mActivity.getDadorAplication().mLoggedFacebook) {

			RequestR2D2 rLogin = HandleRequests.getRequest(
					"https://dador.example/api/1.0/user/login.json",
					CommSettings.METHOD_LOGIN);
			rLogin.addParValue("username", user);
			rLogin.addParValue("password", passwd);

			// Remembering the id lets receivedResponse match the reply to this request.
			requestIds.put(kMessages.LOGIN_NORMAL, (int) rLogin.getId());
			sendRequest(rLogin);

		} else {
			mActivity.getFaceHandle().setmCallbacks(this);
			mActivity.getFaceHandle().makeLogin();
		}

	}

	@Override
	public void receivedResponse(ResponseR2D2 responseR2D2) {
		super.receivedResponse(responseR2D2);
		pb.dismiss();

		// && binds tighter than ||, so this matches either the normal or the Facebook login id.
		if (requestIds.containsKey(kMessages.LOGIN_NORMAL)
				&& responseR2D2.getId() == requestIds.get(kMessages.LOGIN_NORMAL).intValue()
				|| requestIds.containsKey(kMessages.LOGINFACEBOOK)
				&& responseR2D2.getId() == requestIds.get(kMessages.LOGINFACEBOOK).intValue()) {

			logInSuccess(responseR2D2);

		} else if (requestIds.containsKey(kMessages.REGISTERDEVICE)
				&& responseR2D2.getId() == requestIds
						.get(kMessages.REGISTERDEVICE).intValue()) {

			// nothing to do for the device registration response

		} else if (requestIds.containsKey(kMessages.RECOVER_PWD)
				&& responseR2D2.getId() == requestIds.get(kMessages.RECOVER_PWD).intValue()) {

			// A JSON object reply means the recovery request was accepted; an array reply is shown
			// as an error message.
			if (responseR2D2.getJSONObj() != null) {
				showAlert("Informação Recuperação Password",
						"Pedido enviado com sucesso. Consulte o seu e-mail",
						null);
			} else if (responseR2D2.getJSONArray() != null) {
				showAlert("Alerta Recuperação Password",
						responseR2D2.getMessage(), null);

			}

		}
	}

	private void logInSuccess(ResponseR2D2 responseR2D2) {
		JSONObject jobj = null;
		boolean sucesso = false;

		if (responseR2D2.getResponseType() == ResponseR2D2.kJsonType.JSON_OBJECT) {
			try {
				jobj = responseR2D2.getJSONObj();
				// getString throws when sessid is missing, which skips the remaining steps and
				// leaves sucesso false.
				String sid = jobj.getString("sessid");

				// tell the app who just logged in
				mActivity.getDadorAplication().setLoggedUser(jobj);

				// report the login game action
				callgameActions(2);
				
				if (mActivity.getFaceHandle() != null
						&& mActivity.getFaceHandle().isLoggedin()) {
					callgameActions(3);
				}

				// got session id of server so all is approved
				if (sid != null)
					sucesso = true;
			} catch (JSONException e) {
			}

		}

		if (sucesso) {

			RequestR2D2 request = HandleRequests
					.getRequest(
							"https://dador.example/api/1.0/jogo/partilhar_crypt.json",
							CommSettings.METHOD_PARTILHARPARAMS);

			requestIds.put(kRequests.SHAREPARAMS, (int) request.getId());
			sendRequest(request);

			// With the open-ranking flag set, a successful login replaces the current activity
			// with the ranking screen.
			if (mActivity.getDadorAplication().isOpenRanking()) {
				Log.i("RANKi", "Open rank after login");
				mActivity.changeActivity(Activity_e42_ranking.class, null);
				mActivity.finish();
			}

		} else
			showAlert("Aviso",
					"Ocorreu um erro ao efectuar login no servidor.\n"
							+ responseR2D2.getMessage(), null);

	}

	@Override
	public void showAlert(String title, String message, DialogInterface.OnClickListener clickAction) {
		mActivity.showAlert(title, message, clickAction);
	}

	@Override
	public void justLoggedin(String token) {
		Log.i("DADOR_DBG", "facebook has logged in");


		RequestR2D2 request = HandleRequests.getRequest("https://dador.example/api/1.0/fboauth/connect.json", CommSettings.METHOD_FBLOGIN);
		request.addParValue("access_token", token);
		
		// Stored under LOGINFACEBOOK so the reply goes through the same success path as a normal
		// login.
		requestIds.put(kMessages.LOGINFACEBOOK, (int) request.getId());
		sendRequest(request);
	}

	enum kMessages {
		LOGIN_NORMAL, LOGINFACEBOOK, REGISTERDEVICE, RECOVER_PWD
	}
	
}

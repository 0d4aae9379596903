/*
 * Runs the login screen, where a terms checkbox gates form login, Facebook login and registration.
 * Each outgoing request has its id stored in requestIds under a kMessages key, so receivedResponse
 * can tell the replies apart. A login reply goes to logInSuccess, which checks the user status,
 * stores the logged user and asks for share parameters. After the success alert it runs loginApp,
 * which asks once about notifications and then nextScreen leaves for the ranking or personal-data
 * screen.
 */
package pt.vodafone.dador.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

import java.net.HttpURLConnection;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.Dador_Application;
import pt.vodafone.dador.FacebookHandle;
import pt.vodafone.dador.GCloudMService;
import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e56_login extends Activity_Commuter {

	String mLogin, mPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.e56_login);
		setTitle("Login");
		
		// set listeners for facebook to works
				LoginButton authButton = ((LoginButton) findViewById(R.id.button_faceb));
				authButton.setApplicationId("YOUR_FACEBOOK_APP_ID");
				authButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				authButton.setPublishPermissions(FacebookHandle.PERMISSIONS);
				authButton.setSessionStatusCallback(new Session.StatusCallback() {
					
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// Only an opened session is handed to mFacebook; other states leave it
						// untouched and the exception is ignored.
						if(session.isOpened())
							mFacebook.setSession(session);
					}
				});
		        // Wrapping the SDK's own click listener lets the terms check run first, and the
		        // SDK's handling in super.onClick runs only when tentarLogin returns true.
		        authButton.setOnClickListener(authButton.new LoginClickListener() {
		        	@Override
		        	public void onClick(View v) {
						if(tentarLogin(null))
							super.onClick(v);
					}
		        });
		CheckBox cb=	(CheckBox) findViewById(R.id.e56_cbtermos);
		//esconder caso os termos já tenham sido aceites
		
		if(mDadorAplication.isPrefsAgreement())
			cb.setVisibility(View.INVISIBLE);
		
		// The box mirrors the stored agreement, so a user who accepted before passes tentarLogin
		// with the box hidden but checked.
		cb.setChecked(mDadorAplication.isPrefsAgreement());
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mDadorAplication.setPrefsAgreement(isChecked);
			}
		});
	}

	/**
	 * Preenche os campos de login com as credenciais guardadas
	 */
	private void autoFill() {
		mLogin = mDadorAplication.getLoginPassword().getName();
		mPassword = mDadorAplication.getLoginPassword().getValue();
		
		((EditText) findViewById(R.id.e56_etemail)).setText(mLogin);
		((EditText) findViewById(R.id.e56_etpwd)).setText(mPassword);
	}

	public void register(View v) {
		// Registration goes through the terms check too; when the box is ticked, tentarLogin
		// itself opens Activity_Register and finishes this screen.
		tentarLogin(Activity_Register.class);
	}

	public void login(View v) {
		if(tentarLogin(null)) {
		mLogin = ((EditText) findViewById(R.id.e56_etemail)).getEditableText()
				.toString();
		mPassword = ((EditText) findViewById(R.id.e56_etpwd)).getEditableText()
				.toString();

		RequestR2D2 request = HandleRequests.getRequest(
				"https://service.example/api/1.0/user/login.json", CommSettings.METHOD_LOGIN);
		request.addParValue("username", mLogin);
		request.addParValue("password", mPassword);
		// Storing the id under LOGIN_NORMAL replaces any earlier login id, so only the reply to
		// the latest login attempt reaches logInSuccess.
		requestIds.put(kMessages.LOGIN_NORMAL, (int) request.getId());
		sendRequest(request);
		}
	}

	@Override
	public void receivedResponse(ResponseR2D2 response) {
		super.receivedResponse(response);
		if ((requestIds.containsKey(kMessages.LOGIN_NORMAL) && response.getId() == requestIds
				.get(kMessages.LOGIN_NORMAL))
				|| (requestIds.containsKey(kMessages.LOGINFACEBOOK) && response
						.getId() == requestIds.get(kMessages.LOGINFACEBOOK))) {
			logInSuccess(response);
		} else if ((requestIds.containsKey(kMessages.REGISTERDEVICE) && response
				.getId() == requestIds.get(kMessages.REGISTERDEVICE))) {
			// a resposta ao registo do dispositivo não é tratada
		} else if ((requestIds.containsKey(kMessages.RECOVER_PWD) && response
				.getId() == requestIds.get(kMessages.RECOVER_PWD))) {

			// For recovery, a JSON object reply counts as accepted and a JSON array reply as a
			// refusal whose text comes from getMessage; a reply of neither shape shows nothing.
			if (response.getJSONObj() != null) {
				showAlert("Informação recuperação password",
						"Pedido enviado com sucesso. Consulte o seu e-mail",
						null);
			} else if (response.getJSONArray() != null) {
				showAlert("Alerta recuperação password", response.getMessage(),
						null);
			}
		}
	}

	private void logInSuccess(ResponseR2D2 response) {
		boolean sucesso = false;
		// A reply to the Facebook request marks the Facebook login even when the user check below
		// then fails.
		if ((requestIds.containsKey(kMessages.LOGINFACEBOOK) && response
				.getId() == requestIds.get(kMessages.LOGINFACEBOOK))) {
			mDadorAplication.setLoggedFacebook(true);
		}
		// Only JSON object replies are parsed; any other type leaves sucesso false, and then only
		// a non-200 code produces an alert.
		if (response.getResponseType() == ResponseR2D2.kJsonType.JSON_OBJECT) 
			try {	
				JSONObject jobj = response.getJSONObj();
				if (isValidUser(jobj)) {
					// getString throws JSONException when "sessid" is missing; the empty catch
					// then skips setLoggedUser and the calls after it, leaving sucesso false.
					String sid = jobj.getString("sessid");
				
					mDadorAplication.setLoggedUser(jobj);
					// callgameActions receives 2 after every valid login, and 3 as well when the
					// Facebook handle reports a logged-in session.
					callgameActions(2);
					if (mFacebook != null && mFacebook.isLoggedin()) {
						callgameActions(3);
					}
					if (sid != null) {
						sucesso = true;
					}

				} 
				else {
					// A user whose status is not "1" gets the registration-completion alert, and a
					// logout request is sent.
					showAlert("Falhou", "Por favor verifique o seu correio electrónico para concluir o registo.", null);
					RequestR2D2 requestLogout = HandleRequests
							.getRequest("https://service.example/api/1.0/user/logout.json",
									CommSettings.METHOD_LOGOUT);
					requestIds.put(kRequests.SHAREPARAMS,
							(int) requestLogout.getId());
					sendRequest(requestLogout);
				}

			} catch (JSONException e) {
			}
		// Worked cases: a 200 reply with status "1" and a sessid succeeds; a 200 reply with status
		// "0" shows only the registration alert; a non-200 reply that fails the checks adds the
		// data-not-found alert.
		if(sucesso) {
			// requisitar os dados para partilha
			RequestR2D2 requestShares = HandleRequests.getRequest(
					"https://service.example/api/1.0/jogo/partilhar_crypt.json",
					CommSettings.METHOD_PARTILHARPARAMS);
			requestIds.put(kRequests.SHAREPARAMS,
					(int) requestShares.getId());
			sendRequest(requestShares);
			
			mDadorAplication.setLoginData(mLogin, mPassword);
			showAlert("Sucesso", "Login efectuado com sucesso!",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// loginApp runs only from the alert's OK button, because showAlert
							// calls its listener only from there.
							loginApp();
						}
					});
		} else if (response.getCode() != HttpURLConnection.HTTP_OK)
			showAlert("Falhou", "Os seus dados não foram encontrados.", null);
	}

	private boolean isValidUser(JSONObject user) {
		try {
			// A missing "user" object or "status" field throws and ends in false, and only the
			// exact string "1" counts as valid.
			String stat = user.getJSONObject("user").getString("status");
			return (stat.compareTo("1") == 0);
		} catch (JSONException e) {
		}
		return false;
	}

	protected void loginApp() {

		mGcmService = new GCloudMService(this);
		// check if he has already answered to notifications is showing this on
		// login..
		if (!mDadorAplication.isNotificationsAnswered()) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			
			// One request object serves both buttons, and only the chosen button adds its "value"
			// (1 for yes, 0 for no) before sending. Its id is not stored in requestIds, so no
			// branch of receivedResponse here reacts to the reply.
			final RequestR2D2 request = HandleRequests
					.getRequest(
							"https://service.example/api/1.0/questionario/questionario.json",
							CommSettings.METHOD_PROFILE_QUESTIONARIO);

			request.addParValue("ref_questionario", "notificacao");
			
			// Setting Dialog Title
			alertDialog.setTitle("Notificações");

			// Setting Dialog Message
			alertDialog.setMessage("Pretende activar as notificações no seu telemóvel?");

			// Setting Positive "Yes" Button
			alertDialog.setPositiveButton("Sim",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							request.addParValue("value",
									"1");
							sendRequest(request);
							
							mDadorAplication.setNotificationsAnswered(true);
							nextScreen();
						}
					});

			// Setting Negative "NO" Button
			alertDialog.setNegativeButton("Não",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							request.addParValue("value",
									"0");
							sendRequest(request);
							
							mDadorAplication.setNotificationsAnswered(true);
							nextScreen();
						}
					});

			// Showing Alert Message
			alertDialog.show();

		} else
			nextScreen();
	}

	public void nextScreen() {
		Class<?> classDestino = null;
		if( ( (Dador_Application)getApplication() ).isOpenRanking())
			classDestino = Activity_e42_ranking.class;
		else
			classDestino = Activity_e14_meusdados.class;

		changeActivity(classDestino, null);
		finish();
	}

	public void loginFacebook(View v) {
		if(tentarLogin(null))
		mFacebook.makeLogin();
	}

	/**
	 * Verifica se os termos e condições foram aceites. Caso não tenham sido,
	 * notifica o utilizador. Se for indicada uma activity de destino, muda
	 * para essa activity.
	 * 
	 * @return true se os termos e condições foram aceites
	 */
	private boolean tentarLogin(Class<?> classDestino) {
		// Outcomes: an unticked box gives the terms alert and false; a ticked box with a
		// destination opens it, finishes this screen and returns true; a ticked box with null
		// returns true and does nothing else.
		boolean termosAceites = true;
		Log.i("RANKiNI", ((Dador_Application) getApplication()).isOpenRanking() ? "Checked":"not checked");
		if (!( (CheckBox)findViewById(R.id.e56_cbtermos) ).isChecked())
		{
			termosAceites = false;
			this.showAlert("Termos e condições",
					"Para continuar leia e aceite os termos e condições.",
					null);
		}
		else {
			if(classDestino != null)
			{
				changeActivity(classDestino, null);
				finish();
			} else {
				termosAceites = ((CheckBox)findViewById(R.id.e56_cbtermos)).isChecked();
			}
			}
		return termosAceites;
	}

	@Override
	public void justLoggedin(String accessToken) {
		Log.i("DADOR_DBG", "facebook has logged in");
		// Overrides the empty base callback so the Facebook access token is sent to the server,
		// and the id under LOGINFACEBOOK routes the reply into logInSuccess.
		RequestR2D2 request = HandleRequests.getRequest(
				"https://service.example/api/1.0/fboauth/connect.json", CommSettings.METHOD_FBLOGIN);
		request.addParValue("access_token", accessToken);
		requestIds.put(kMessages.LOGINFACEBOOK, (int) request.getId());
		sendRequest(request);
	}

	@Override
	public void registeredGCMkey(String regId, boolean justRegistered) {
		// A blank or whitespace-only id sends nothing; otherwise the token goes out with type
		// "android", and receivedResponse ignores the reply.
		if (!regId.trim().isEmpty()) {
			RequestR2D2 request = HandleRequests.getRequest(
					"https://service.example/api/1.0/push_notifications.json", CommSettings.METHOD_REGISTERREGID);
			request.addParValue("token", regId);
			request.addParValue("type", "android");
			requestIds.put(kMessages.REGISTERDEVICE, (int) request.getId());
			sendRequest(request);
		}
	}

	public void readTerms(View v) {
		changeActivity(Activity_Termos.class, null);
	}

	public void recoverPassword(View v) {
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);

	        alert.setTitle("Recuperar password");
	        alert.setMessage("Introduza o seu e-mail para recuperar a password");

	        // Set an EditText view to get user input 
	        final EditText input = new EditText(this);
	        input.setHint("e-mail");
	        alert.setView(input);

	        alert.setPositiveButton("Recuperar", new DialogInterface.OnClickListener() {
	        	@Override
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		String value = input.getEditableText().toString();
	        		// The address is validated before any request is made; an invalid entry is
	        		// echoed in the error alert, and the input dialog has already closed, so it
	        		// must be reopened.
	        		if(!Util.checkMailFormat(value)) {
	        			//não é e-mail válido
	        			showAlert("Erro", "O e-mail (" + value + ") não é válido!\n" + 
	        					"Por favor introduza o seu endereço de e-mail num formato válido.", null);	        			
	        		} else {
	        			RequestR2D2 request = HandleRequests.getRequest(
	        					"https://service.example/api/1.0/custom_user/password.json", CommSettings.METHOD_RECOVERPASSWORD);
	        			request.addParValue("email", value);
	        			requestIds.put(kMessages.RECOVER_PWD, (int) request.getId());
	        			sendRequest(request);
	        		}
	        	}
	        });

	        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
	        	@Override
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		dialog.dismiss();
	        	}
	        });

	        alert.show();
	}

	/**
	 * These are the keys for requestIds on this screen; each put overwrites the previous id for
	 * its key, so only the newest request of each kind is recognised.
	 */
	enum kMessages {
		LOGIN_NORMAL, LOGINFACEBOOK, REGISTERDEVICE, RECOVER_PWD
	}

}

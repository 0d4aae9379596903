/*
 * Base Android activity that sends REST requests, receives their responses as a registered
 * observer, and gates navigation to login-only screens. Subclasses send a request through
 * sendRequest, store its id in requestIds under an enum key, and on receivedResponse use matchId
 * or a direct id comparison to tell which request a response belongs to. Responses go through
 * fetchJSObj, fetchJSArray or fetchString, which show an error dialog when the expected JSON is
 * absent. Both changeActivity overloads refuse to start activities listed in actvsReqLogin while
 * the logged user id is -1.
 */
package pt.vodafone.dador.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Set;

import net.bravano.r2std2oid.R2stD2oid;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;
import net.bravano.r2std2oid.RestObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.Dador_Application;
import pt.vodafone.dador.HandleJogo;
import pt.vodafone.dador.communication.Communication;

public class Activity_Commuter extends BaseActivity implements RestObserver
{
	/**
	 * Maps an enum key (kRequests or a subclass enum) to the id of the last request sent under it,
	 * so a later response can be matched; putting a key again replaces the earlier id.
	 */
	protected HashMap<Enum, Integer> requestIds;
	Communication mCommunicator;
	protected HashMap<String, String> dataIntents;
	/**
	 * Activities that need a logged-in user; changeActivity compares the target's full class name
	 * against each of these.
	 */
	protected final Class actvsReqLogin[] = { Activity_notSettings.class,
			Activity_e42_ranking.class };
	public R2stD2oid r2d2;

	public Activity_Commuter()
	{
		createConnection();
		r2d2.addObserver(this);
		requestIds = new HashMap<Enum, Integer>();
		dataIntents = new HashMap<String, String>();
		mJogo = new HandleJogo(this);
	}

	public Activity_Commuter(Communication comm)
	{
		this();
		this.mCommunicator = comm;
	}

	private void createConnection()
	{
		r2d2 = new R2stD2oid();
		r2d2.addObserver(this);
	}

	public void receivedResponse(ResponseR2D2 response)
	{
		String message;
		if (response.getCode() == HttpURLConnection.HTTP_OK)
		{
			message = "Received Response: " + response.getMessage();
		} else
		{
			message = ResponseR2D2.errorMessage(response.getCode());
			switch (response.getCode())
			{
			case 405:
				showAlert(
						"Ligação Servidor",
						"Ocorreu uma falha ao comunicar com o servidor.\nPor favor verifique a sua ligação à internet.",
						null);
				break;
			default:
				break;
			}
		}
		// The containsKey guard prevents unboxing a null Integer; a response whose id matches the
		// SHAREPARAMS request has its JSON object stored as the application's share tokens.
		if (requestIds.containsKey(kRequests.SHAREPARAMS))
		{
			if (requestIds.get(kRequests.SHAREPARAMS) == response.getId())
				mDadorAplication.setSharetokens(response.getJSONObj());
		}
		Log.i("DADINFO:Message", message);
	}

	/**
	 * Builds a new R2stD2oid for every request and registers this activity on it before execute,
	 * so each response reaches receivedResponse.
	 */
	public void sendRequest(RequestR2D2 theRequest)
	{
		createConnection();
		Log.i("DADINFO Request:", theRequest.toString());
		r2d2.execute(theRequest);
	}

	public void startConnecting()
	{
		Log.i("DADOR.I", "startedconnecting");
	}

	@Override
	public void endConnecting()
	{
		Log.i("DADOR.I", "endedconnecting");
	}

	/**
	 * Ao tentar mudar a activity, vê se o destino tem acesso livre ou se é
	 * restrito a utilizadores com login
	 * 
	 * @param toActivity
	 * @param extras
	 */
	public void changeActivity(Class<?> toActivity, HashMap<String, String> extras)
	{
		Intent n = new Intent(this, toActivity);
		if (extras != null)
		{
			Set<String> chaves = extras.keySet();
			for (String key : chaves)
				n.putExtra(key, extras.get(key));
		}
		Dador_Application da = (Dador_Application) getApplication();
		for (Class c : actvsReqLogin)
		{
			String namecclass = c.getName();
			String extraclassn = toActivity.getName();
			Log.i("CLASSNAME", namecclass + ";:;" + extraclassn);
			if (da.getLoggedUID() == -1 && namecclass.compareTo(extraclassn) == 0)
			{
				Log.w("CLASSNAME", String.valueOf(namecclass.compareTo(extraclassn)));
				String onde = "";
				Log.i("PROHIB", "name of class: " + namecclass);
				if (c.getName().contains("ettings"))
					onde = "às preferências";
				else if (c.getName().contains("anking"))
					onde = "ao ranking";
				showAlert("Aviso", "Faça login na opção Perfil > Meus Dados para aceder "
						+ onde, null);
				return;
			}
		}
		startActivity(n);
	}

	/**
	 * Verifica se um identificador está associado a um certo pedido enviado ao
	 * servidor
	 * 
	 * @param en
	 *            identificador do pedido
	 * @param response
	 *            resposta do servidor
	 * @return verdadeiro se o pedido originou tal resposta, falso caso
	 *         contrário
	 */
	protected boolean matchId(Enum en, ResponseR2D2 response)
	{
		// The Integer from the map is unboxed before ==, so ids compare by value; without a stored
		// id for en the result is false.
		return requestIds.containsKey(en) && response.getId() == requestIds.get(en);
	}

	/**
	 * Same login gate as the class-based overload, but reads the target name from
	 * intent.getComponent(), so the intent must name an explicit component.
	 */
	public void changeActivity(Intent intent)
	{
		Dador_Application da = (Dador_Application) getApplication();
		for (Class c : actvsReqLogin)
		{
			String namecclass = c.getName();
			String extraclassn = intent.getComponent().getClassName();
			Log.i("CLASSNAME", "it:" + namecclass + ";:;" + extraclassn);
			if (da.getLoggedUID() == -1 && namecclass.compareTo(extraclassn) == 0)
			{
				String onde = "";
				Log.i("PROHIB", "name of class: " + namecclass);
				if (c.getName().contains("ettings"))
					onde = "às preferências";
				else if (c.getName().contains("anking"))
					onde = "ao ranking";
				showAlert("Aviso", "Faça login na opção Perfil > Meus Dados para aceder "
						+ onde, null);
				return;
			}
		}
		startActivity(intent);
	}

	/**
	 * Shows a dismissible dialog with the server's trimmed message appended; called when a
	 * response lacks the expected JSON.
	 */
	private void createErrorMsg(ResponseR2D2 response)
	{
		AlertDialog.Builder al = new AlertDialog.Builder(this);
		String message = response.getMessage().trim();
		al.setTitle("Erro");
		al.setMessage("Lamentamos mas ocorreu um erro do lado do servidor:" + message);
		al.setCancelable(true);
		al.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = al.create();
		alert.show();
	}

	/**
	 * Returns the response's JSON object, or null after showing the error dialog; callers must
	 * handle the null.
	 */
	protected JSONObject fetchJSObj(ResponseR2D2 response)
	{
		JSONObject jobj = response.getJSONObj();
		if (jobj == null)
		{
			createErrorMsg(response);
		}
		return jobj;
	}

	protected JSONArray fetchJSArray(ResponseR2D2 response)
	{
		JSONArray jarray = response.getJSONArray();
		if (jarray == null)
		{
			createErrorMsg(response);
		}
		return jarray;
	}

	/**
	 * Retira do resultado recebido do servidor uma mensagem específica
	 * 
	 * @param response
	 *            resposta do servidor
	 * @param param
	 *            nome do campo à procura
	 * @return String com o conteúdo do parâmetro passado como argumento
	 */
	protected String fetchString(ResponseR2D2 response, String param)
	{
		JSONObject jsMsg;
		String stMessage = "";
		if (response.getResponseType() == ResponseR2D2.kJsonType.JSON_OBJECT)
		{
			jsMsg = fetchJSObj(response);
			try
			{
				stMessage = jsMsg.getString(param);
			} catch (JSONException e)
			{
			}
		} else if (response.getResponseType() == ResponseR2D2.kJsonType.JSON_ARRAY)
		{
			JSONArray jsArray = response.getJSONArray();
			if (jsArray != null)
			{
				for (int i = 0; i < jsArray.length(); i++)
				{
					try
					{
						jsMsg = jsArray.getJSONObject(i);
					} catch (JSONException e)
					{
						continue;
					}

					try
					{
						stMessage = jsMsg.getString(param);
					} catch (JSONException e)
					{
						break;
					}
					break;
				}
			} else
				stMessage = "";
		} else
			stMessage = response.getMessage();
		return stMessage;
	}

	/**
	 * Always returns true, marking every item as handled, including ids no case matches.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		int itemId = item.getItemId();
		switch (itemId)
		{
		case android.R.id.home:
			// Home closes this screen unless it is the last one, in which case toggle() is called
			// instead.
			if (!isLastActivity())
				finish();
			else
				toggle();
			break;
		// Both share cases also report the click to mJogo after starting the share.
		case SHAREFACEBOOK:
			mFacebook.publishFeedDialog(null);
			mJogo.clickedPostFacebook();
			break;
		case SHAREEMAIL:
			mEmail.startSharing();
			mJogo.clickedSendMail();
			break;
		}
		return true;
	}

	public enum kRequests
	{
		POS_UM, POS_DOIS, POS_TRES, POS_QUATRO, POS_CINCO,
		SHAREPARAMS
	}

	/**
	 * Logged UID -1 means no user is logged in, the same test changeActivity uses.
	 */
	public boolean checkLoggedin()
	{
		return (((Dador_Application) getApplication()).getLoggedUID() != -1);
	}

	@Override
	public void posted(boolean success)
	{
		if (success)
			mJogo.postedFacebook();
	}

	@Override
	public void justLoggedin(String accessToken)
	{
		Log.i("DADOR_DBG", "facebook has logged in: " + accessToken);
		mJogo.callgameActions(3);
	}

	@Override
	public void loggingIn()
	{
		Toast.makeText(this, "A entrar no Facebook", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void publishingImage()
	{
		Toast.makeText(this, "A publicar imagem", Toast.LENGTH_SHORT).show();
	}

	protected void callgameActions(int id)
	{
		mJogo.callgameActions(id);
	}
}

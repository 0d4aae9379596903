/*
 * Registration screen: register checks four fields in a fixed order (all filled, e-mail format,
 * e-mail match, password match) and shows only the first failure. When every check passes, it
 * posts user_info with name and mail both set to the e-mail and pass set to the password, records
 * the id under POS_UM and shows a progress dialog. receivedResponse dismisses that dialog, and
 * counts the POS_UM reply as success only when it is a 200 object whose name equals the e-mail
 * entered. Success leads to the login screen once the alert is confirmed; every other outcome
 * shows one generic error.
 */
package pt.vodafone.dador.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.net.HttpURLConnection;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_Register extends Activity_Commuter {
	ProgressDialog pb;
	/**
	 * Kept in a field because receivedResponse compares the returned name against it.
	 */
	String email;
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.enew_registo);
		setTitle("Registo Utilizador");
		
	}
	
	public void register(View v){
		
		String confemail, passwd,confpasswd;
		
		email = ((EditText)findViewById(R.id.enew_etemail)).getEditableText().toString();
		confemail = ((EditText)findViewById(R.id.enew_etconfemail)).getEditableText().toString();
		passwd = ((EditText)findViewById(R.id.enew_etpwd)).getEditableText().toString();
		confpasswd = ((EditText)findViewById(R.id.enew_etconfpwd)).getEditableText().toString();
		// trim is used only for the emptiness test; the later comparisons use the raw text, so a
		// trailing space in only one e-mail field fails the match.
		if (email.trim().isEmpty() || confemail.trim().isEmpty() || passwd.trim().isEmpty() || confpasswd.trim().isEmpty())
			showAlert("Campo vazio", "Verifique se preencheu todos os campos", null);
		else if (!Util.checkMailFormat(email))
				showAlert("Erro", "O e-mail ("+email+") não é válido!\nPor favor introduza o seu endereço de e-mail num formato válido.", null);
		else if (confemail.compareTo(email) != 0)
			showAlert("Campos não coincidem","Os campos de e-mail não coincidem! Por favor corrija antes de continuar.",null);
		else if (passwd.compareTo(confpasswd) != 0){
			showAlert("Campos não coincidem","Os campos de password não coincidem! Por favor corrija antes de continuar.",null);
		}
		else{
		
			
			RequestR2D2 request = HandleRequests.getRequest("https://dador.example/api/1.0/custom_user/register.json", CommSettings.METHOD_REGISTO);
			JSONObject jobj = new JSONObject();
			try {
				// The e-mail serves as both user name and mail address.
				jobj.put("name",email);
				jobj.put("mail", email);
				jobj.put("pass", passwd);
				JSONObject jobj2 = new JSONObject();
				jobj2.put("user_info",jobj);
				
				request.setJson(jobj2);
			
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		
		requestIds.put(kRequests.POS_UM, (int) request.getId());
		
		sendRequest(request);
		// The dialog is shown after sending, and receivedResponse dismisses it for any reply, not
		// only this request's.
		pb = ProgressDialog.show(this, "Aviso", "A registar utilizador...");
		}
	}
	
	public void cancel(View v){
		
		finish();
	}
	@Override
	public void receivedResponse(ResponseR2D2 resp){
		super.receivedResponse(resp);
		if(pb!=null)
			pb.dismiss();
		if (requestIds.containsKey(kRequests.POS_UM)&&(requestIds.get(kRequests.POS_UM) == resp.getId() ))
		{
			boolean success= false;
			if (resp.getResponseType()== ResponseR2D2.kJsonType.JSON_OBJECT && resp.getCode() == HttpURLConnection.HTTP_OK)
			{
				JSONObject jobj = resp.getJSONObj();
				String name = null;
				try {
					name = jobj.getString("name");
					if (name.compareTo(email) == 0)
						success = true;
					else success = false;
				}
				catch (JSONException e){
					
				}
			}
			else if (resp.getResponseType()== ResponseR2D2.kJsonType.JSON_ARRAY){
				// For an array reply, the first element is stored as the response message, but
				// success stays false, so the generic error is still shown.
				JSONArray jarray;
				String message = null;
				try {
					jarray = new JSONArray(resp.getMessage());
					message = jarray.get(0).toString();
					resp.setmMessage(message);
				}
				catch (JSONException e){}
				
			}
			if (success)
			  showAlert("Sucesso", "Registo efectuado com sucesso.\n Consulte o seu e-mail para validar e activar o seu registo.", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					changeActivity(Activity_e56_login.class, null);
					
				}
			});
			else
				showAlert("Erro", "Ocorreu um erro no registo ", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
			
		}
	}
}

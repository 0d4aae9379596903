/*
 * Pairs a form widget with the JSON description of its question and reads the widget's current
 * answer as a name/value pair keyed by the question's "nid". The widget's class must match
 * "tipo_resposta": CHECKBOX or TOGGLE needs a CheckBox, DATA a Button, and TEXTO or NUMERO an
 * EditText.
 */
package pt.vodafone.dador.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class ComponentQuestion{
	
	View mTheView;
	JSONObject mObjRefer;
	public ComponentQuestion(View theView,JSONObject objRefer){
		mTheView = theView;
		mObjRefer = objRefer;
	}
	public View getmTheView() {
		return mTheView;
	}
	public void setmTheView(View mTheView) {
		this.mTheView = mTheView;
	}
	public JSONObject getmObjRefer() {
		return mObjRefer;
	}
	public void setmObjRefer(JSONObject mObjRefer) {
		this.mObjRefer = mObjRefer;
	}
	
	public NameValuePair getObjsSend() throws JSONException{
		String tid,type,value;
		// getString throws JSONException when "nid" or "tipo_resposta" is absent.
		tid = mObjRefer.getString("nid");
		// Upper-casing makes the type match regardless of case, so "checkbox" is treated as
		// "CHECKBOX".
		type = mObjRefer.getString("tipo_resposta").toUpperCase();
		// Any other answer type is sent with an empty value.
		value = "";
		if(type.compareTo("CHECKBOX") == 0 || type.compareTo("TOGGLE") == 0){
			if(((CheckBox)mTheView).isChecked())
				value = "1";
			else
				value = "0";
		}			
		else if(type.compareTo("DATA") == 0){
			// For dates, the chosen date is read from the button's label.
			value = ((Button)mTheView).getText().toString();		
		}
		else if(type.compareTo("TEXTO")==0 || type.compareTo("NUMERO")==0){
			value = ((EditText)mTheView).getEditableText().toString();
		}
		return new BasicNameValuePair(tid,value);
	}
	
	
	
}

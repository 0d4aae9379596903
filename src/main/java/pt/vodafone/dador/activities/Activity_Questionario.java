/*
 * Builds a questionnaire form at runtime from a JSON array of questions, turning each entry into a
 * checkbox, a date button or a text field and remembering every widget with its source object in
 * mArQuestions. receivedResponse tells replies apart by the ids stored in requestIds: ids under
 * QUESTIONARIO55 or OPCOES feed fillQuest, while the POS_DOIS id marks the reply to submit. Date
 * buttons share this activity as click listener, and onClick records the pressed button so the
 * date callback knows which label to change. submit reads every stored question back and posts the
 * answers. onCreate must run first, since it creates the list and fetches the application object.
 */
package pt.vodafone.dador.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;
import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.Dador_Application;
import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;
import pt.vodafone.dador.communication.CommSettings;

public abstract class Activity_Questionario extends Activity_Commuter implements View.OnClickListener  {
	
	/**
	 * Keys stored in requestIds next to kRequests values, so replies that load the questionnaire
	 * can be matched by id.
	 */
	enum kMessagesQuest{
		QUESTIONARIO55,
		OPCOES
		
	}
	
	/**
	 * Holds one entry per rendered widget, in the order of the JSON array, and submit walks it in
	 * that same order.
	 */
	ArrayList<ComponentQuestion> mArQuestions;	
	
	/**
	 * Holds the date button last clicked; onClick sets it and mDateSetListener relabels it, so
	 * only one date choice is pending at a time.
	 */
	Button mDateChoosen;
	Dador_Application dapp;
	
	@Override
	public void onCreate(Bundle bdl){
		super.onCreate(bdl);
		this.setTitle(R.string.e55_titulo);
		this.setContentView(R.layout.e55_questionario);
		
		mArQuestions = new ArrayList<ComponentQuestion>();
		dapp = (Dador_Application)getApplication();
		
	}
	
	@Override
	public void receivedResponse(ResponseR2D2 resp){
		super.receivedResponse(resp);
		// An object reply to the submit request means the answers were saved, and finish closes
		// the form once the alert is confirmed; a non-200 reply of any other type shows an error,
		// and a 200 reply that is not an object shows nothing.
		if(requestIds.containsKey(kRequests.POS_DOIS)&&(requestIds.get(kRequests.POS_DOIS)==resp.getId()))
			{
			
			if(resp.getResponseType()==ResponseR2D2.kJsonType.JSON_OBJECT){
				
				showAlert("Sucesso", "Respostas gravadas com sucesso", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						
						
					}
				});
			}
			else if (resp.getCode() != HttpURLConnection.HTTP_OK)
				showAlert("Erro", "Ocorreu um erro ao comunicar com o servidor",null);
			
		}
		
		else 
		if (resp.getResponseType() == null){
				// For any other request, a reply with no parsed type is treated as a communication
				// failure.
				showAlert("Erro", "Ocorreu um erro ao comunicar com o servidor",null);
			}
		else {
			if(resp.getResponseType()==ResponseR2D2.kJsonType.JSON_ARRAY){
				try {
					// An array whose first element is the string "null" counts as a save
					// confirmation, and return keeps it away from fillQuest; an empty array throws
					// here, is only logged, and processing continues.
					String stat = resp.getJSONArray().getString(0);
					
					if (stat.compareTo("null")==0){
						showAlert("Sucesso", "Respostas guardadas com sucesso", null);
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			// Only replies whose id matches QUESTIONARIO55 or OPCOES fill the form; a parse error
			// becomes an alert instead.
			if((requestIds.containsKey(kMessagesQuest.QUESTIONARIO55)&&(requestIds.get(kMessagesQuest.QUESTIONARIO55)==resp.getId()))||
					(requestIds.containsKey(kMessagesQuest.OPCOES)&&(requestIds.get(kMessagesQuest.OPCOES)==resp.getId()))
					){
					
					try {
						fillQuest(resp);
					} catch (JSONException e) {
						showAlert("Erro",
								"Ocorreu um erro a preencher o formulário", null);
					}
				}
		
		}
		
	}	
	/**
	 * Each element needs nid, pergunta, resposta and tipo_resposta; a missing key throws out of
	 * the loop and leaves rows already added on screen, and because rows are appended, a second
	 * call duplicates them.
	 */
	protected void fillQuest(ResponseR2D2 resp) throws JSONException {
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.e55_llItems);
		
		JSONArray jsr = resp.getJSONArray();
		
		for (int i = 0; i < jsr.length(); i++) {
			JSONObject jobj = jsr.getJSONObject(i);
			// The value is discarded; the call only makes an element without nid fail here.
			jobj.getString("nid");
			String pergunta = jobj.getString("pergunta");
			String resposta = jobj.getString("resposta");
			String tipo_resposta = jobj.getString("tipo_resposta");
			
			LinearLayout lobject = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lobject.setGravity(Gravity.CENTER_VERTICAL);
			params.setMargins(0, 0, 0, 15);

			lobject.setLayoutParams(params);
			lobject.setOrientation(LinearLayout.VERTICAL);

			// Types are matched after toUpperCase, so "checkbox" and "Toggle" both render as a
			// checkbox.
			if ((tipo_resposta.toUpperCase().compareTo("CHECKBOX") == 0)
					|| (tipo_resposta.toUpperCase().compareTo("TOGGLE") == 0) )
			{

				CheckBox cb = new CheckBox(this);
								
				cb.setText(pergunta);
				cb.setButtonDrawable(R.drawable.radio_dador);
				
				// Only the answer "1" checks the box; "0", an empty string or any other value
				// leaves it unchecked.
				cb.setChecked(resposta.compareTo("1") == 0);
				
				// A question containing both "abrir" and "ranking" ignores the server answer,
				// mirrors dapp.isOpenRanking, and writes each change to the application straight
				// away rather than waiting for submit.
				if ((pergunta.indexOf("abrir")!=-1)&&(pergunta.indexOf("ranking")!=-1))
				{
					
					cb.setChecked(dapp.isOpenRanking());
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							dapp.setOpenRanking(isChecked);
							Log.i("RANKiNI", (isChecked)?"Checked":"not checked");
						}
					});
				}
				
				lobject.addView(cb);
				mArQuestions.add(new ComponentQuestion(cb, jobj));

			} else {

				if (tipo_resposta.toUpperCase().compareTo("DATA") == 0) {
					Button bt = new Button(this);
					
					
					bt.setBackgroundResource(R.drawable.button_bkg);
					
					
					bt.setPadding(10, 10, 10, 10);
					

					
					bt.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));


					bt.setGravity(Gravity.LEFT);					
					
					// A blank stored date shows a prompt label in place of an answer.
					final String s = (resposta.trim().isEmpty())?"Seleccione uma data...":resposta;
					TextView tv = new TextView(this);
					tv.setText(pergunta);

					bt.setText(s);
					bt.setOnClickListener(this);
					lobject.addView(tv);
					lobject.addView(bt);

					mArQuestions.add(new ComponentQuestion(bt, jobj));

				} else {


					// TEXTO and NUMERO get an EditText, and NUMERO limits the keyboard to digits;
					// any other type leaves an empty row and adds nothing to mArQuestions.
					if ((tipo_resposta.toUpperCase().compareTo("TEXTO") == 0)
							|| (tipo_resposta.toUpperCase().compareTo("NUMERO") == 0)) {
						TextView tv = new TextView(this);
						tv.setText(pergunta);

						EditText ed = new EditText(this);
						ed.setText(resposta);
						ed.setBackgroundResource(R.drawable.redborder);
						
						if (tipo_resposta.toUpperCase().compareTo("NUMERO") == 0) {
							ed.setInputType(InputType.TYPE_CLASS_NUMBER);
						}

						lobject.addView(tv);
						lobject.addView(ed);

						mArQuestions.add(new ComponentQuestion(ed, jobj));

					}
				}
			}


			ll.addView(lobject);
			// The submit button appears only after at least one row is added, so an empty array
			// leaves it hidden.
			this.findViewById(R.id.e55_btsubmit).setVisibility(Button.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
			
		// Process to get the current date
		mDateChoosen = (Button) v;
		// The picker opens on today's date, whatever date the button already shows.
		final Calendar c = Calendar.getInstance();
		
		// Show the DatePickerDialog
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dd = new DatePickerDialog(this,
                mDateSetListener,
                mYear, mMonth, mDay);
		
		dd.show();
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so 1 is added: an index of 2 is written as month
                    // 3.
                    String data = year + "-" + Util.dualDigit(monthOfYear + 1) + "-" + Util.dualDigit(dayOfMonth);
                    mDateChoosen.setText(data);
                }
            };

            
     /**
      * Each ComponentQuestion yields a pair whose name is sent as nid and whose value as resposta,
      * giving a body of the form {"questionario":[{"nid":…,"resposta":…},…]}; JSONExceptions from
      * put are ignored.
      */
     public void submit(View v){
    	 RequestR2D2 req = HandleRequests.getRequest("https://dador.example/api/1.0/questionario/submit.json", CommSettings.METHOD_PROFILE_QUESTSUBMIT);
    	 
    	JSONArray jsar = new JSONArray();
    	 
	    for (ComponentQuestion cq : mArQuestions) {
			NameValuePair nv = null;
			try {
				nv = cq.getObjsSend();

			} catch (JSONException e) {

			}
	
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("nid", nv.getName());
				jobj.put("resposta", nv.getValue());
				jsar.put(jobj);
	
			} catch (JSONException e) {
	
			}
	
		}
	    JSONObject jobj = new JSONObject();
	    
	    try {
			jobj.put("questionario", jsar);
		} catch (JSONException e) {
		
		}
	    
	    req.setJson(jobj);
	    
	    // The id is recorded before sending, so receivedResponse can recognise the reply under
	    // POS_DOIS.
	    requestIds.put(kRequests.POS_DOIS, (int) req.getId());
	    
	    sendRequest(req);
     
     }
	
}

/*
 * Search form for collection sites, with a district spinner, a distance seek bar and a radio group
 * of day ranges. onCreate wires the seek bar's label and requests the districts list.
 * receivedResponse matches each reply against the ids kept in requestsIds: the districts reply
 * fills the spinner, and the search reply opens the listing screen. searchLocations reads the
 * three inputs, sends them through sendSearch and records the request id under KRECOLHAS so that
 * its reply can be recognised.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e22_procurar extends Activity_GPS {
	
	ArrayList<NameValuePair> distritos;
	/**
	 * Holds the id of the latest request of each kind.
	 */
	HashMap<kRequestServer_e22, Integer> requestsIds;
	enum kRequestServer_e22{
		KDISTRITOS(0),
		KRECOLHAS(1)
		;
		
		private int code;
		private kRequestServer_e22(int c) {
			code = c;
		}
		
		public int getCode(){
			return code;
		}
	}
	
	enum kMessages{
		REQSEARCH
		
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.e20_titulo);
		setContentView(R.layout.e22_procurar); 
		SeekBar sk_distancia = (SeekBar)findViewById(R.id.e22_seek);
		final TextView tvKms = (TextView)findViewById(R.id.e22_tvkms);
		sk_distancia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// The label is singular only at exactly 1: 1 gives "1 Km", 0 gives "0 Kms" and 12
				// gives "12 Kms".
				String s = ((progress==1)? "1 Km" :(progress + " Kms")) ;
				tvKms.setText(s);
			}
		});
		
		// The map must exist before sendRequest stores the districts id and before any reply is
		// matched.
		requestsIds = new HashMap<kRequestServer_e22, Integer>();
		sendRequest();
	}

	private void sendRequest() {

		RequestR2D2 request = HandleRequests.getRequest("http://donorapp.example/api/1.0/districts.json", CommSettings.METHOD_DISTRICTS);

		 // The id is stored before sending, so it is known when the reply is matched.
		 requestsIds.put(kRequestServer_e22.KDISTRITOS, (int) request.getId());
		sendRequest(request);
    }
	
	
	@Override
	public void receivedResponse(ResponseR2D2 response) {
		// KDISTRITOS is stored in onCreate before any request goes out, so value is set for every
		// reply.
		Integer value = requestsIds.get(kRequestServer_e22.KDISTRITOS);
		// A districts reply is used only when it carries a JSON array.
		if (response.getId() == value.intValue() && response.getJSONArray() != null){
			JSONArray jsArray = response.getJSONArray();
			fillDistricts(jsArray);
		}
		else if (requestsIds.containsKey(kRequestServer_e22.KRECOLHAS) && response.getId() == requestsIds.get(kRequestServer_e22.KRECOLHAS).intValue() && response.getJSONObj() != null){
			try {
				startListRecolhas(response.getJSONObj().getJSONArray("recolhas"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	

	private void fillDistricts(JSONArray jsArray) {
		
		distritos = new ArrayList<NameValuePair>();
		ArrayList<String> arNames = new ArrayList<String>();
		arNames.add("Todos");
		for(int i=0; i< jsArray.length(); i++){
			try {
				JSONObject district =  jsArray.getJSONObject(i);
				String name = district.getString("name");
				String type = district.getString("type");
				String id = district.getString("tid");
				// Only entries of type "district" are listed. Other types, and entries missing
				// name, type or tid, are skipped in both lists, which keeps the two lists aligned.
				if (type.compareTo("district") == 0){
					 distritos.add(new BasicNameValuePair(name, id));
				     arNames.add(name); 
				}
				
			} catch (JSONException e) {
			}
			
		}
        Spinner spinDistritos = (Spinner)findViewById(R.id.e20_spindistritos);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arNames);
        spinDistritos.setAdapter(dataAdapter);
	}

	private void startListRecolhas(JSONArray resultadosDistrito) {
		HashMap<String, String> chave = new HashMap<String,String>();
		// The array is handed to changeActivity as JSON text under the key "recolhas".
		chave.put("recolhas", resultadosDistrito.toString());
		changeActivity(Activity_e15_ListagemDistritos.class, chave);
	}

	public void searchLocations(View v){
	
		NameValuePair distritoEscolhido = getDistrictChoosen();
		int distancia = getDistancia();
		int quando = getQuando();
		
		short id = sendSearch(distancia, quando, Integer.valueOf(distritoEscolhido.getValue()));
		
		// Overwrites any earlier search id, so only the latest search's reply opens the list.
		requestsIds.put(kRequestServer_e22.KRECOLHAS, (int)id);

	}

	private NameValuePair getDistrictChoosen() {
		
		Spinner sp_Distritos = (Spinner)findViewById(R.id.e20_spindistritos);
		int posdistrito = sp_Distritos.getSelectedItemPosition();
		
		return (posdistrito  <= 0)?new BasicNameValuePair("Todos", "0") :distritos.get(posdistrito -1); 
	}

	private int getDistancia() {

		SeekBar sk_distancia = (SeekBar)findViewById(R.id.e22_seek);
		// The raw progress is sent as the distance, the same number the label shows.
		return sk_distancia.getProgress();
	}

	private int getQuando() {
		RadioGroup rg_quando  = (RadioGroup) findViewById(R.id.e22_rgquando);
		// The checked button maps to 0, 1, 5 or 15. With none checked (-1) the default 0 is
		// returned.
		int quando = 0;
		switch(rg_quando.getCheckedRadioButtonId()){
			case R.id.e20_rdhoje:
			 quando = 0;
			 break;
			case R.id.e20_rdamanha:
			 quando = 1;
			 break;
			case R.id.e20_rd5dias:
			 quando = 5;
			 break;
			case R.id.e20_rd15dias:
			 quando = 15;
			 break;
		}
		return quando;
	}
}

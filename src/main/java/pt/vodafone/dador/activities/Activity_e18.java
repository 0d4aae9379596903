/*
 * Extends Activity_e11_PodeDarSangue with its own layout, showing the inherited locaisPossiveis in
 * the lv list through ListaLocais. It also sends one blood-type message request, whose reply fills
 * a header with the user's blood type, a reserve message and a drop image for the reserve level.
 * receivedResponse reads the first element of an array reply, or else the object reply, and
 * handles only the reply whose id was stored under KOPT_OUTRA. All other replies go to the parent.
 */
package pt.vodafone.dador.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e18 extends
		Activity_e11_PodeDarSangue {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.e18_titulo);
		setContentView(R.layout.e18_ondedar);
		
		lv = (ListView)findViewById(R.id.e18_listLocais);
		
		lv.setAdapter(new ListaLocais(this, R.layout.e11_listlocais, locaisPossiveis));
		
		RequestR2D2 request = HandleRequests.getRequest("http://bloodapp.example/api/1.0/dador/user_message_blood_type.json",CommSettings.METHOD_MSGBLOODTYPE);
			requestIds.put(kMessages.KOPT_OUTRA, (int) request.getId());
			sendRequest(request);
	}
	
	/**
	 * Overridden with an empty body, so the parent's showmessage does nothing on this screen.
	 */
	@Override
	protected void showmessage(ResponseR2D2 response){
		
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void receivedResponse(ResponseR2D2 response) {
		JSONObject jobj =null;
		try {
			JSONArray jar = 	response.getJSONArray();
			if(jar!=null){
				// Only the first element of an array reply is read.
				jobj = jar.getJSONObject(0);
			}else{
				jobj = response.getJSONObj();
			}
		
		} catch (JSONException e1) {
		}
		// A matching reply without a readable object falls through both branches and is ignored.
		if(jobj!=null && response.getId()==requestIds.get(kMessages.KOPT_OUTRA)){
	
			try{
				try {
						String bloodType = jobj.getString("blood_type");
						// A blank value or the literal text "null" hides the blood-type label
						// instead of showing it.
						if (bloodType.trim().isEmpty() || bloodType.compareTo("null")==0 )
							((TextView)findViewById(R.id.e18_bloodtype)).setVisibility(View.INVISIBLE);
						else
							((TextView)findViewById(R.id.e18_bloodtype)).setText(jobj.getString("blood_type"));
						
						((TextView)findViewById(R.id.e18_textreservas)).setText(jobj.getString("message"));
											
						ImageView imgv = (ImageView)findViewById(R.id.e18_imgreservas);
						String state = jobj.getString("level_reserve");
						if (state.trim().isEmpty())
							imgv.setVisibility(View.INVISIBLE);
						else{
							// Level "25", "50", "75" or "100" picks a drop image; any other
							// non-blank value leaves the image the layout already shows.
							if(state.compareTo("25")==0)imgv.setImageResource(R.drawable.reservas_gota_02dias);
							else if(state.compareTo("50")==0)imgv.setImageResource(R.drawable.reservas_gota_07dias);
							else if(state.compareTo("75")==0)imgv.setImageResource(R.drawable.reservas_gota_15dias);
							else if(state.compareTo("100")==0)imgv.setImageResource(R.drawable.reservas_gota_cheio);					
						}
				} catch (JSONException e) {
					// A missing field stops the header update at that point; fields set before it
					// keep their new values.
					e.printStackTrace();
				}
			}
	    catch (Throwable e){
				
			}
		}else if(response.getId()!=requestIds.get(kMessages.KOPT_OUTRA)){
			super.receivedResponse(response);
		}		
	}
}

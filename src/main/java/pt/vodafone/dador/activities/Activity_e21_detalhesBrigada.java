/*
 * Shows the details of one collection site received as a JSON string under the "jsonobj" extra,
 * and offers directions and a share image. onCreate parses the extra into detalhesBrigada and then
 * calls fillData, which copies the district, municipality, street, title, schedule and coordinate
 * accuracy into the layout's text views. pinpointLocation pairs the device position from
 * GPSTracker with the site's "coordinates" and opens a maps route between them. onMenuItemSelected
 * captures the filled screen as the share bitmap before the base class handles the item.
 */
package pt.vodafone.dador.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;
import pt.vodafone.dador.communication.GPSTracker;

public class Activity_e21_detalhesBrigada extends Activity_Commuter {
	/**
	 * Parsed site record, set only in onCreate; it is null when the extra is absent or is not
	 * valid JSON.
	 */
	JSONObject detalhesBrigada;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.e15_titulo);
		setContentView(R.layout.e21_detalhesbrigada); 
		setOpenedActivity(4);
		Bundle extras = this.getIntent().getExtras();
		
		if(extras != null){
			String stDetalhes = extras.getString("jsonobj");
			
			try {
				detalhesBrigada = new JSONObject(stDetalhes);
				
				// fillData runs only after a successful parse. A parse failure leaves every view
				// with its layout text.
				fillData();
			} catch (JSONException e) {
				detalhesBrigada = null;
			}
		}
		
	}
	
	private void fillData() {
		TextView tvDistrito = (TextView)findViewById(R.id.e21_tvDistrito);
		TextView tvConcelho = (TextView)findViewById(R.id.e21_tvConcelho);
		TextView tvLocal = (TextView)findViewById(R.id.e21_tvLocal);
		TextView tvBrigada = (TextView)findViewById(R.id.e21_tvBrigada);
		TextView tvData = (TextView)findViewById(R.id.e21_tvData);
		TextView tvTipoAcesso = (TextView)findViewById(R.id.e21_tvAcesso);
		TextView tvCoordenadas = (TextView)findViewById(R.id.e21_tvCoordenada);
		TextView tv1horario = (TextView)findViewById(R.id.e21_tv1horario);
		TextView tv2horario = (TextView)findViewById(R.id.e21_tv2horario);
		try {
			tvDistrito.setText(detalhesBrigada.getString("district"));
			tvConcelho.setText(detalhesBrigada.getString("municipality"));
			tvLocal.setText(detalhesBrigada.getJSONObject("address").getString("thoroughfare"));
			tvBrigada.setText(detalhesBrigada.getString("title"));
			// Sites of type "recolha_fixa" carry "schedule" as a plain string, shown whole in
			// tvData. Other types carry an array of start/end slots.
			if (detalhesBrigada.getString("type").compareTo("recolha_fixa") ==0){
				String stHorario1 = detalhesBrigada.getString("schedule");
				tvData.setText(stHorario1);
			}
			else{
						
				// Index 0 fills the date and the first time range, and index 1 fills the second
				// time range.
				JSONArray horarios = detalhesBrigada.getJSONArray("schedule");
				
				String start = horarios.getJSONObject(0).getString("start");
				String end = horarios.getJSONObject(0).getString("end");
				String horastart[], horaend[];
				
				// A missing time arrives as the text "null" and becomes two empty parts, so index
				// [1] below still exists. Other values split on the space, e.g. "D 09:00" gives
				// date "D" and hour "09:00".
				if (start.compareTo("null") == 0){
				 horastart = new String[]{"",""};
				}
				else
				 horastart = start.split(" ");

				if (end.compareTo("null") == 0){
				 horaend = new String[]{"",""};
				}
				else
				 horaend = end.split(" ");
				
				
				String dataStart = horastart[0];
				String horaStart = horastart[1];
				
				String dataEnd = horaend[0];
				String horaEnd = horaend[1];
				
				// Equal start and end dates show one date. Otherwise "A" and "B" show as "A-B".
				if (dataStart.compareTo(dataEnd) == 0)
					tvData.setText(dataStart);
				else
					tvData.setText(dataStart + "-" +dataEnd);
				
				
				// With both ends "null" this shows just "-".
				tv1horario.setText(horaStart+ "-" + horaEnd);
				
				// The second slot feeds only tv2horario, as horaStart-horaEnd.
				start = horarios.getJSONObject(1).getString("start");
				end = horarios.getJSONObject(1).getString("end");
				
				if (start.compareTo("null") == 0){
				 horastart = new String[]{"",""};
				}
				else
				 horastart = start.split(" ");
				
				if (end.compareTo("null") == 0){
					 horaend = new String[]{"",""};
				}
				else
					horaend = end.split(" ");
				
				dataStart = horastart[0];
				horaStart = horastart[1];
				dataEnd = horastart[0];
				horaEnd = horaend[1];
				
				tv2horario.setText(horaStart+"-"+horaEnd);
			}
			
			
			
			// getJSONObject throws when "coordinates" is missing. The catch below absorbs this
			// after the text views above are already set.
			JSONObject coord = detalhesBrigada.getJSONObject("coordinates");
			if (coord != null){
				int acc = coord.getInt("accuracy");
				String stCoordenadas ;
				// An accuracy of 1 shows "Exatas". Any other value shows "Aproximadas".
				if (acc == 1)
				  stCoordenadas = "Exatas";
				else
				  stCoordenadas = "Aproximadas"; 
	
				tvCoordenadas.setText(stCoordenadas);
			}
			
			
			
		} catch (JSONException e) {
			// A missing key stops filling at that point. Views set earlier keep their new text,
			// and the rest keep their layout text.
			e.printStackTrace();
		}
		
	}

	public void pinpointLocation(View v){
		 GPSTracker gpst = new GPSTracker(this);
		 
		 // Without a usable location an alert asks for GPS, and no route is opened.
		 if (gpst.canGetLocation()){
			 // Source is "lat,lng", e.g. 38.7 and -9.1 give "38.7,-9.1".
			 String sourceAddress = gpst.getLatitude()+","+gpst.getLongitude();
			 JSONObject coord = null;
			try {
				coord = detalhesBrigada.getJSONObject("coordinates");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 // A site without "coordinates" opens nothing.
			 if (coord != null){
				 String destAddress = "";
				 try {
					// If lat or lng is missing, destAddress stays empty and the route opens with
					// an empty daddr.
					destAddress = coord.getString("lat")+","+coord.getString("lng");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 // ACTION_VIEW on the maps URL lets the system choose which installed app shows
				 // the route.
				 Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						    Uri.parse("http://maps.google.com/maps?saddr="+sourceAddress+"&daddr="+destAddress));

				startActivity(intent);
			 }
		 }
		 else{
			 showAlert("Settings GPS Inválidas" ,"Necessita ter o GPS activo para efectuar a navegação", null);
		 }
	}

	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// Captures the content root at the moment of the menu tap, so the image shows the details
		// as currently filled.
		View v = this.getWindow().getDecorView().findViewById(android.R.id.content);
		Bitmap bm = Util.getBitmapFromView(v);	
		mFacebook.setShareMessages("DonorApp.example", "Local de Recolha", "Local onde pode efectuar a dádiva", "donorapp.example/", bm);
		// The share texts and bitmap are set before the base class handles the item.
		return super.onMenuItemSelected(featureId, item);
	}

}

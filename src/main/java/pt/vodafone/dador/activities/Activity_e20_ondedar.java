/*
 * Shows blood collection sites as map markers. onCreate creates the GPS tracker, attaches the map,
 * and sends a site search request when mHMRecolhas is not yet set. receivedResponse turns each
 * entry of the reply's recolhas array into a marker, keeps the entry for that marker, and sets the
 * Facebook share text and picture. Tapping a site marker's info window opens the detail screen
 * with that entry's JSON. The own-position marker is told apart from site markers by its title.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;
import pt.vodafone.dador.communication.GPSTracker;

public class Activity_e20_ondedar extends Activity_GPS {
	private GoogleMap mMap;
	/**
	 * Maps each site marker to the JSON entry it came from, for the info-window click.
	 */
	HashMap<Marker,JSONObject> mHMRecolhas;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e20_ondedar);
		gpst=new GPSTracker(this);
		setUpMapIfNeeded();
		if (mHMRecolhas==null){
			mHMRecolhas = new HashMap<Marker,JSONObject>();
			
			RequestR2D2 request = HandleRequests.getRequest("http://bloodapp.example/api/1.0/recolha/search.json",CommSettings.METHOD_E11DARSANGUE);
			// The id is stored in two maps: pedidoServidor for the parent and requestIds for the
			// check in receivedResponse.
			pedidoServidor.put(kRequestServer.REQ_DISTRITOS, request.getId());
			requestIds.put(kMessages.REQUESTMAPAS, (int) request.getId());
			sendRequest(request);
		}
		setOpenedActivity(5);
	}	
		
	@Override
	protected void onResume() {
		super.onResume();
		// Tries again to get the map in case the fragment had none ready during onCreate.
		setUpMapIfNeeded();
	}
	
	
	@Override
	//recebe a resposta do servidor
	public void receivedResponse(ResponseR2D2 response) {
		super.receivedResponse(response);
		// Reads the expected id only when one was stored, so the get below never returns null.
		if (requestIds.containsKey(kMessages.REQUESTMAPAS)) {
			int expectedId = requestIds.get(kMessages.REQUESTMAPAS);
			int id = response.getId();
		
		
			// Requires both a matching id and an object reply; an array reply is ignored here.
			if (expectedId==id && response.getJSONObj()!=null){ // verifica se a resposta corresponde ao pedido
				try {
					
					JSONObject jsubj = response.getJSONObj();
					JSONArray ars = jsubj.getJSONArray("recolhas");
					// A malformed entry throws and ends the loop, so markers added before it stay,
					// later entries are skipped and the share text is not set.
					for (int i=0;i<ars.length();i++){
						JSONObject recolha = ars.getJSONObject(i);
						String title = recolha.getString("title");
						JSONObject gpscoord = recolha.getJSONObject("coordinates");
						double lat = gpscoord.getDouble("lat");
						double lng = gpscoord.getDouble("lng");
						int accuracy = gpscoord.getInt("accuracy");
						
						addRecolhaMarker(title, accuracy, lat, lng, recolha);
					}
					// Share text and picture are set only after every entry became a marker.
					mFacebook.setShareMessages("Bloodapp.example", "Mapa de Recolha"
					, "Partilha os locais de d\u00e1diva"
								, "bloodapp.example/onde-dar", null);
					mFacebook.setPictureLink("bloodapp.example/sites/all/themes/site/images/facebook_post/partilha_mapa_onde_dar.png");
				} catch (JSONException e) {
				
				}
			}
		}

	}
	
	private void addRecolhaMarker(String title, int accuracy, double lat, double lng, JSONObject obj) {
		BitmapDescriptor iconDes;
		// Without a map the site is dropped and not kept, so a map obtained later in onResume
		// lacks it.
		if (mMap == null) // no map to draw on yet
			return;
		// Accuracy 1 gets the red icon; every other value gets the blue one.
		if (accuracy==1) iconDes=BitmapDescriptorFactory.fromResource(R.drawable.pdi_vermelho);
		else iconDes=BitmapDescriptorFactory.fromResource(R.drawable.pdi_azul);
		Marker nmarker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title).icon(iconDes));
		mHMRecolhas.put(nmarker, obj);
		
		
	}

	private void setUpMapIfNeeded() {
		// getMap can return null while the map is not ready, so setUpMap runs only once a map is
		// obtained and then never again.
		if (mMap == null) {
	        // Try to obtain the map from the SupportMapFragment.
	        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
	                            .getMap();
	        if (mMap != null) {
	            setUpMap();
	        }
	    }
	}

	private void setUpMap(){
		
		mMap.setMyLocationEnabled(true);
		// The own-position marker exists only when a location is available.
		if (gpst.canGetLocation()){
	        mMap.addMarker(new MarkerOptions().position(new LatLng(gpst.getLatitude(), gpst.getLongitude())).title("Onde estou"));
	        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom( new LatLng(gpst.getLatitude(), gpst.getLongitude()), 15.0f ) );
		}
	        mMap.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener(){

				@Override
				public void onInfoWindowClick(Marker marker) {
					// Any marker whose title contains "estou" is treated as the own-position
					// marker and opens nothing; site markers open their stored JSON.
					if(!marker.getTitle().contains("estou")){
						JSONObject jobj = mHMRecolhas.get(marker);
						HashMap<String,String> hm=new HashMap<String,String>();
						hm.put("jsonobj", jobj.toString());
						changeActivity(Activity_e21_detalhesBrigada.class, hm);
					}
					
				}
	        	
	        });
	}
	enum kMessages {
		REQUESTMAPAS
	}

	/**
	 * Opens the search screen.
	 */
	public void pesquisar(View v){
		changeActivity(Activity_e22_procurar.class, null);
	}

	
}

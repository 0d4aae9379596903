/*
 * Blood reserves screen. onCreate requests the reserves JSON. When an object reply arrives, it is
 * kept in mObjReservas, and fillView draws each of the eight blood types into its own panel, with
 * "state" choosing the drop icon. gotoQuandoDar later hands the stored object as text to the e41
 * screen, and the menu handler shares a snapshot of the screen.
 */
package pt.vodafone.dador.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e40_reservas extends Activity_Commuter {
	
	/**
	 * The whole reserves reply, used both for drawing the panels and for the e41 screen.
	 */
	JSONObject mObjReservas = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.e40_titulo);
		setContentView(R.layout.e40_reservas); 
		
		setOpenedActivity(2);
		
		RequestR2D2 request = HandleRequests.getRequest("http://donorapp.example/api/1.0/blood_types/reserves.json", CommSettings.METHOD_RESERVAS);
		
		// No request id is stored. receivedResponse recognises the reply only by its JSON object
		// type.
		sendRequest(request);
		
	}

	@Override
	public void receivedResponse(ResponseR2D2 response) {
		super.receivedResponse(response);
		
		// Replies of any other type are left to the base class.
		if (response.getResponseType() == ResponseR2D2.kJsonType.JSON_OBJECT){

			mObjReservas = response.getJSONObj();
			// optJSONObject gives null for a missing or non-object entry, which fillView's early
			// return handles. Each key pairs with its own panel id, and the order of the pairs has
			// no effect.
			JSONObject obj_btype = mObjReservas.optJSONObject("O+"); 
			View view2send = findViewById(R.id.e40_view_Op);
			fillView (view2send, obj_btype);
			obj_btype = mObjReservas.optJSONObject("O-"); 
			view2send = findViewById(R.id.e40_view_Om);
			fillView (view2send, obj_btype);
			obj_btype = mObjReservas.optJSONObject("B+");
			view2send = findViewById(R.id.e40_view_Bp);
			fillView (view2send, obj_btype);
			obj_btype = mObjReservas.optJSONObject("AB+");
			view2send = findViewById(R.id.e40_view_ABp);
			fillView (view2send, obj_btype);
			obj_btype = mObjReservas.optJSONObject("A+");
			view2send = findViewById(R.id.e40_view_Ap);
			fillView (view2send, obj_btype);
			obj_btype = mObjReservas.optJSONObject("A-");
			view2send = findViewById(R.id.e40_view_Am);
			fillView (view2send, obj_btype);
			obj_btype = mObjReservas.optJSONObject("B-");
			view2send = findViewById(R.id.e40_view_Bm);
			fillView (view2send, obj_btype);
			obj_btype = mObjReservas.optJSONObject("AB-");
			view2send = findViewById(R.id.e40_view_ABm);
			fillView (view2send, obj_btype);
			

		}

	}

	/**
	 * Captures the filled panels, once laid out, as the share image before the item is handled.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Bitmap bm = Util.getBitmapFromView(this.getWindow().getDecorView().findViewById(android.R.id.content));
		mFacebook.setShareMessages("DonorApp.example", "Reservas de Sangue", "Divulga o estado das reservas. http://donorapp.example", "donorapp.example/", bm);
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Fills one blood-type panel. A blank value or the literal text "null" hides that field
	 * instead of showing it. A type the reply lacks keeps the layout's panel.
	 */
	private void fillView(View viewtoFill, JSONObject obj){
		if (obj == null)
			return;
		
		TextView tvType, tvWCall, tvWLevel;
		// The lookups run inside the given panel, so every panel layout must contain these same
		// child ids.
		tvType = (TextView) viewtoFill.findViewById(R.id.e40_tv_bloodtype);
		tvWCall = (TextView) viewtoFill.findViewById(R.id.e40_tv_wCall);
		tvWLevel = (TextView) viewtoFill.findViewById(R.id.e40_tv_wLevel);
		ImageView imgv = (ImageView) viewtoFill.findViewById(R.id.e40_img_Icon);
		try {
			
			// optString returns "" for a missing key, which the blank checks below treat as empty.
			String type = obj.optString("type");
			String wcall = obj.optString("warning_call");
			String wlevel = obj.optString("warning_level");
			// INVISIBLE keeps the hidden field's space, so the panels stay aligned.
			if (type.trim().isEmpty()||(type.compareTo("null")==0))
					tvType.setVisibility(View.INVISIBLE);
				else
					tvType.setText(type);
			  if ( wcall.trim().isEmpty()||(wcall.compareTo("null")==0))
				  tvWCall.setVisibility(View.INVISIBLE);
			  else
				  tvWCall.setText(wcall);
			  if ( wlevel.trim().isEmpty()||(wlevel.compareTo("null")==0))
				  tvWLevel.setVisibility(View.INVISIBLE);
				else
					tvWLevel.setText(wlevel);
			
			// getString throws when "state" is missing. The catch then leaves the icon unchanged
			// after the texts above are already set.
			String state = obj.getString("state");
			
		    // Each of the four known states picks its own drop drawable. Any other value keeps the
		    // layout's icon.
		    if (state.compareTo("CRITICO")==0)
		        imgv.setImageResource(R.drawable.reservas_gota_02dias);
		    else if(state.compareTo("BAIXO")==0)
			    imgv.setImageResource(R.drawable.reservas_gota_07dias);
		    else if (state.compareTo("NORMAL")==0)
		        imgv.setImageResource(R.drawable.reservas_gota_15dias);
		    else if (state.compareTo("ELEVADO")==0)
		           imgv.setImageResource(R.drawable.reservas_gota_cheio);
		} catch (JSONException e) {
			
		}
	}

	/**
	 * Passes the whole reserves object as a string under "listareservas". Before the reserves
	 * reply, that is "null", and e41 keeps its layout's texts.
	 */
	public void gotoQuandoDar(View e){
		// Cleared first so that no keys from an earlier navigation travel along.
		dataIntents.clear();
		dataIntents.put("listareservas", String.valueOf(mObjReservas));
		changeActivity(Activity_e41_QuandoDar.class, dataIntents);
	}
	
}

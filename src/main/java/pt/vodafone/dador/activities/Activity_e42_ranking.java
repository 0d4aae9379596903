/*
 * Shows the user's game score as a text fraction and a row of twenty drop icons, with friend-level
 * counts, medals, viewed messages and visits, all from one JSON reply. onCreate sends the request
 * and records its id under RANK_INFO in requestIds. receivedResponse fills the views only when a
 * reply's id matches that stored id. An options-menu entry opens an info screen. Two view click
 * handlers either open another screen or show an invite-by-email dialog whose text goes to
 * mJogo.inviteFriend.
 */
package pt.vodafone.dador.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e42_ranking extends Activity_Commuter {
    
	/**
	 * Menu item id for the info action; onCreateOptionsMenu adds it and onMenuItemSelected matches
	 * on it.
	 */
	static final int INFORMACOES = Menu.FIRST + 14;
	
	enum kMessages{
		RANK_INFO
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle(R.string.e42_titulo);
		setContentView(R.layout.e42_ranking);
		setOpenedActivity(7);
		
		RequestR2D2 request = HandleRequests.getRequest("http://dador.pt/api/1.0/jogo/pontuacao.json", CommSettings.METHOD_RANK);
		// The id is stored so receivedResponse can tell this reply apart from other replies that
		// reach the same callback; it is narrowed to int to match the int comparison made there.
		requestIds.put(kMessages.RANK_INFO, (int)request.getId());	
		sendRequest(request);
	}
		    
	@Override
    public void receivedResponse(ResponseR2D2 response){
        // The base class handles every reply first, including replies not meant for this screen.
        super.receivedResponse(response);
        if(response.getResponseType() != null && requestIds.containsKey(kMessages.RANK_INFO) && 
           requestIds.get(kMessages.RANK_INFO).intValue() == response.getId()){
        	JSONObject jobj = response.getJSONObj();
        	try{
	        	// A missing key throws JSONException, which is caught below, so views set before
	        	// the failing key keep their new values and later ones stay unset.
	        	int pont = jobj.getInt("pontuacao");
	        	int maxPont = jobj.getInt("max_pontuacao");
	        	String stPont = pont + "/" + maxPont;
	        	((TextView)findViewById(R.id.e42_pontuacaomax)).setText(stPont);
	        	
	        	LinearLayout ll = (LinearLayout)findViewById(R.id.e42_llprogress);
	        	// Full drops are the score scaled to 20 with integer division: pont 7 and maxPont
	        	// 10 give 140/10 = 14, while 7 of 15 gives 140/15 = 9. A zero in either value
	        	// yields 0 without dividing, and Math.abs turns a negative result positive.
	        	int gotascheias = Math.abs(Math.round((maxPont != 0 && pont != 0) ? (pont * 20) / maxPont : 0));
	        	// Exactly twenty icons are added; if pont exceeds maxPont, gotascheias goes above
	        	// 20 and every icon is full.
	        	for (int i = 0; i < 20; i++) {
	        		ImageView imggota = new ImageView(this);
	        		imggota.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        			imggota.setImageResource((gotascheias > 0) && (i < gotascheias) ? R.drawable.gota_cheia : R.drawable.gota_vazia);
        			ll.addView(imggota);
        		}
	        	((TextView)findViewById(R.id.e42_amigos)).setText(String.valueOf(jobj.getInt("amigos_nivel_um")));
	        	((TextView)findViewById(R.id.e42_conhecidos)).setText(String.valueOf(jobj.getInt("amigos_nivel_dois")));
	        	((TextView)findViewById(R.id.e42_amigosamigos)).setText(String.valueOf(jobj.getInt("amigos_nivel_tres")));
	        	((TextView)findViewById(R.id.e42_medalhasconq)).setText(String.valueOf(jobj.getInt("medalhas")));
	        	((TextView)findViewById(R.id.e42_msgvistas)).setText(String.valueOf(jobj.getInt("mensagens_vistas")));
	        	((TextView)findViewById(R.id.e42_visitas)).setText(String.valueOf(jobj.getInt("numero_visitas")));
        	} catch (JSONException e) {
				e.printStackTrace();
			}
       	}	
	}
	
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
        switch(item.getItemId()){
           // Extras are null, and the item still falls through to the base class after the switch.
           case INFORMACOES: changeActivity(Activity_e42_Info.class, null);
                             break;
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        // The title is empty, so only the icon shows, and it is always placed in the action bar.
        menu.add(Menu.NONE, INFORMACOES, Menu.NONE, "")
        	.setIcon(R.drawable.informacoes)
        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Its public void (View) signature is the one Android's android:onClick attribute needs.
	 */
	public void ondeDar(View v) {
		changeActivity( Activity_e18.class, null );	
	}

	public void convidarAmigo(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Declared final so the positive-button listener can read both EditTexts from this
		// inflated view.
		final View view = LayoutInflater.from(this).inflate(R.layout.sendmaildialog,null);
		builder.setView(view)
		// Add action buttons
		.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Both fields are read when the button is pressed, so they hold whatever the user
				// typed, passed on without checks.
				String mailadr = ((EditText)view.findViewById(R.id.sendmdg_mail)).getEditableText().toString();
				String mailmsg = ((EditText)view.findViewById(R.id.sendmdg_msg)).getEditableText().toString();
				mJogo.inviteFriend(mailadr, mailmsg);
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			}
		});
		builder.show();
	}
}

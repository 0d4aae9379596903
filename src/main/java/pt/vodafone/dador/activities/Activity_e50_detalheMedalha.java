/*
 * Displays one medal's detail from the launching intent's extras: an image decoded from a byte
 * array and a JSON string. The JSON supplies the title, a percentage with a progress bar, the text
 * for what remains, and one read-only checkbox per task. fillData stores percent_done in
 * _percentdone, which onMenuItemSelected later reads to allow the two share items only at 100 or
 * more. Otherwise a warning is shown and false is returned without calling the base class. Allowed
 * items first capture the screen as a bitmap and hand it, with a message, to mFacebook before the
 * base class handles the item.
 */
package pt.vodafone.dador.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;

public class Activity_e50_detalheMedalha extends Activity_Commuter {
    
	Bitmap mMedal = null;
	/**
	 * Stays 0 if parsing fails before percent_done is read, which keeps sharing blocked.
	 */
	int _percentdone = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle(R.string.e50_titulo);
		setContentView(R.layout.e50_detalhesmedalhas);
		
		ImageView imgv = (ImageView)findViewById(R.id.e50_imgMedal);
		Bundle extras = getIntent().getExtras();
		byte[] byteArray = extras.getByteArray("picture");
		
	    setOpenedActivity(6);
		try {
			JSONObject mData = new JSONObject(extras.getString("jsonobj"));
			// Only JSONException is caught here, so the image is shown only after the JSON string
			// parses.
			Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			imgv.setImageBitmap(bmp);
			fillData(mData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void fillData(JSONObject jobj){
		TextView tvtitle = (TextView) findViewById(R.id.e50_tvTitle);
		TextView tvpercent = (TextView) findViewById(R.id.e50_tvpercent);
		TextView tvconquist = (TextView) findViewById(R.id.e50_tv_pconquistar);
		ProgressBar pbpercent = (ProgressBar) findViewById(R.id.e50_pbpercent);
		
		try {
			tvtitle.setText(jobj.getString("title"));
			// Set before the later keys are read, so a missing later key does not change the
			// sharing rule.
			_percentdone = jobj.getInt("percent_done");
			tvpercent.setText(_percentdone + "%");
			pbpercent.setProgress(_percentdone);
			tvconquist.setText(jobj.getString("para_conquistar"));
			
			JSONArray jsar = jobj.getJSONArray("tarefas");
			LinearLayout ll = (LinearLayout) findViewById(R.id.e50_ll_tasks);
			
			for (int i = 0; i < jsar.length(); i++){
            	JSONObject jtask = jsar.getJSONObject(i);
            	String title = jtask.getString("title");
            	// Only status 1 counts as done; any other value leaves the box unchecked.
            	boolean done = jtask.getInt("status") == 1;
            	
            	CheckBox cb = new CheckBox(this);
            	cb.setButtonDrawable(R.drawable.radio_dador);
            	// These padding values are in pixels, not dp.
            	cb.setPadding(80, 0, 15, 5);
            	cb.setChecked(done);
            	cb.setText(title);
            	// Disabled so the box only mirrors the server's status and cannot be toggled.
            	cb.setEnabled(false);
            	ll.addView(cb);
			}
            	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Stays false when sharing is blocked, so the item is reported as not handled.
		boolean retVal = false;
		// Sharing items (10, 11) are only allowed once the medal is complete
		if ((item.getItemId() != SHAREFACEBOOK && item.getItemId() != SHAREEMAIL)
			 || _percentdone >= 100){
			
				// The root content view is captured so the shared image is what the screen
				// currently shows.
				View v = getWindow().getDecorView().findViewById(android.R.id.content);
				Bitmap bm = Util.getBitmapFromView(v);
				String shareMsg = " http://dador.pt/divulgar";
				// The share token is appended right after the fixed link text.
				shareMsg +=  mDadorAplication.getShareToken("medalha_face_post");
				
				mFacebook.setShareMessages(	"Dador.pt", 
											"Medalha", 
											"Amigos conquistei mais uma medalha! " + shareMsg, 
										    "dador.pt/divulgar", 
										    bm);
				retVal = super.onMenuItemSelected(featureId, item);
		} else {
				showAlert("Aviso", "Deve completar a medalha (100%) para a poder partilhar", null);
		}
        return retVal;
    }
}

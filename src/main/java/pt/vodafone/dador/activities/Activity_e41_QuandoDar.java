/*
 * Shows, for each of the eight blood types, the "user_call" text taken from the reserves JSON
 * string received under "listareservas". onCreate parses the extra and calls fillReservas only
 * when parsing succeeds. A missing type or field stops filling at that point and leaves the
 * remaining views with their layout text.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;

public class Activity_e41_QuandoDar extends Activity_Commuter {

	/**
	 * Parsed reserves. The field is null when there are no extras or parsing fails.
	 */
	JSONObject mListaReservas;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.e41_titulo);
		setContentView(R.layout.e41_devodarsangue);
		Bundle b = this.getIntent().getExtras();
		
		if (b != null){
			String listaReservas = b.getString("listareservas");
			try {
				// The text "null", sent before the reserves reply arrives, fails to parse here, so
				// the screen returns and keeps its layout's texts.
				mListaReservas = new JSONObject(listaReservas);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			} 
			
			try {
				// The exception is swallowed. Views set before the failing key keep their new
				// text.
				fillReservas();
			} catch (JSONException e) {
			}
			
		}
		
	}

	private void fillReservas() throws JSONException {
		
		if (mListaReservas!= null){
			((TextView)findViewById(R.id.e41_tvtype_Op)).setText(mListaReservas.getJSONObject("O+").getString("user_call"));
			((TextView)findViewById(R.id.e41_tvtype_Om)).setText(mListaReservas.getJSONObject("O-").getString("user_call"));
			((TextView)findViewById(R.id.e41_tvtype_Ap)).setText(mListaReservas.getJSONObject("A+").getString("user_call"));
			((TextView)findViewById(R.id.e41_tvtype_Am)).setText(mListaReservas.getJSONObject("A-").getString("user_call"));
			((TextView)findViewById(R.id.e41_tvtype_Bp)).setText(mListaReservas.getJSONObject("B+").getString("user_call"));
			((TextView)findViewById(R.id.e41_tvtype_Bm)).setText(mListaReservas.getJSONObject("B-").getString("user_call"));
			((TextView)findViewById(R.id.e41_tvtype_ABp)).setText(mListaReservas.getJSONObject("AB+").getString("user_call"));
			((TextView)findViewById(R.id.e41_tvtype_ABm)).setText(mListaReservas.getJSONObject("AB-").getString("user_call"));
		
		}
	}
}

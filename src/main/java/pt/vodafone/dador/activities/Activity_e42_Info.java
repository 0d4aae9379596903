/*
 * Builds a ViewPager in code and backs it with an InfoAdapter over the support fragment manager.
 * The pager then becomes the content view, replacing the e42_inforanking layout set just before.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import pt.vodafone.dador.R;

public class Activity_e42_Info extends Activity_Commuter {
	
	InfoAdapter infoad;
	ViewPager vp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e42_inforanking); 
		setTitle(R.string.e42_info_titulo);
		infoad = new InfoAdapter(getSupportFragmentManager(), this);
		vp = new ViewPager(this);
		// Gives the pager a fixed id derived from "VP", the same on every launch.
		vp.setId("VP".hashCode());
		vp.setAdapter(infoad);
		setContentView(vp);

	}
		
		public void hideImage(View v){
			
		}

	}

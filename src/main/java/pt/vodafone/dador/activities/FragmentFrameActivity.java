/*
 * Hosts the wizard pages in a ViewPager fed by WizardAdapter, which also receives the page-change
 * events. The shared Wizard.dataFromWizard is created first so every page has somewhere to store
 * its answer. The default back action is disabled, and the back key instead moves one page back.
 */
package pt.vodafone.dador.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

@SuppressLint("ShowToast")
public class FragmentFrameActivity extends BaseActivity{

	WizardAdapter wz;
	ViewPager vp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// This runs before super.onCreate, which may restore fragments that read the shared data.
		if(Wizard.dataFromWizard==null)
			Wizard.dataFromWizard = new Wizard.WizardData();
		super.onCreate(savedInstanceState);
		setSlidingActionBarEnabled(true);
		wz = new WizardAdapter(getSupportFragmentManager(),this);
		vp = new ViewPager(this);
		// FragmentPagerAdapter needs the pager to have an id, and hashing "VP" gives the same id
		// on every launch.
		vp.setId("VP".hashCode());		
		vp.setAdapter(wz);
		vp.setOnPageChangeListener(wz);
		setContentView(vp);
	}
	
	/**
	 * Left empty so back never finishes the activity.
	 */
	public void onBackPressed(){}
		
	public void nextScreen(View v){
		if(vp.getCurrentItem()<wz.getCount())
			vp.setCurrentItem(vp.getCurrentItem()+1);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a repeat count of 0, holding the key moves back only one page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	if(vp.getCurrentItem() > 0 )
        		vp.setCurrentItem(vp.getCurrentItem()-1);
        	Log.i("LOGI","backpressed");
        	return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);

    }
}

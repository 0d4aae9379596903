/*
 * Supplies the six wizard pages (birthdate, weight, gender, gave blood, received blood, email) to
 * FragmentFrameActivity's ViewPager, keeping one instance of each. It also acts as the page
 * listener: it turns the position into screen number 5 to 10 in a static field and sets the title
 * from it. Whenever the second page becomes current, it calls updateData on the birthdate page.
 */
package pt.vodafone.dador.activities;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

import pt.vodafone.dador.R;
import pt.vodafone.dador.fragments.Fragment_e10_mail;
import pt.vodafone.dador.fragments.Fragment_e5_dnasc;
import pt.vodafone.dador.fragments.Fragment_e6_peso;
import pt.vodafone.dador.fragments.Fragment_e7_genero;
import pt.vodafone.dador.fragments.Fragment_e8_deisangue;
import pt.vodafone.dador.fragments.Fragment_e9_recsangue;

public class WizardAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ViewTreeObserver.OnScrollChangedListener{

	/**
	 * Static, so all adapters share one current-screen value.
	 */
	private static int present_screen = 5;
	private ArrayList<Fragment> mFragments;
	Activity avt;
	
	public WizardAdapter(FragmentManager fm, Activity av) {
		super(fm);
		// The gave-blood page is built first so that the gender page gets the same instance that
		// sits at position 3 of the list.
		Fragment_e8_deisangue f8_dsangue = new Fragment_e8_deisangue();
		avt=av;
		mFragments = new ArrayList<Fragment>();
		
		mFragments.add(new Fragment_e5_dnasc());
        mFragments.add(new Fragment_e6_peso());
        mFragments.add(new Fragment_e7_genero(f8_dsangue));
        mFragments.add(f8_dsangue);
        mFragments.add(new Fragment_e9_recsangue());
        mFragments.add(new Fragment_e10_mail());
	}

	@Override
	public int getCount() {
		return mFragments.size();  
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the stored instance, and sets a title only when the fragment is already
		// attached.
		Fragment newFrame = mFragments.get(position);  
		if(newFrame.getActivity() != null)
			newFrame.getActivity().setTitle("Activity" + position);
		return newFrame;
	}

	@Override
	public void onScrollChanged() {
		Log.i("DADINFO","scroll changed");
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		Log.i("DADINFO","state changed");
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		Log.i("DADINFO","pagina seleccionada:"+arg0);
		int resString = 0;
		// Position 0 becomes screen 5. For example, position 3 gives screen 8 and the e8_titulo
		// title.
		setPresent_screen(arg0+5);
		switch(getPresent_screen()){
		case(5):
			resString = R.string.e5_titulo;
			break;
		case(6):
			resString = R.string.e6_titulo;
			break;
		case(7):
			resString = R.string.e7_titulo;
			break;
		case(8):
			resString = R.string.e8_titulo;
			break;
		case(9):
			resString = R.string.e9_titulo;
			break;
		case(10):
			resString = R.string.e10_titulo;
			break;
		}
		// Generated resource ids are large positive numbers, so only the 0 left for an unmatched
		// screen skips the title.
		if(resString>=5)
			avt.setTitle(resString);
		// Screen 6 is selected both when moving forward from the birthdate page and when moving
		// back from later pages. The cast holds because position 0 of this list is always the
		// Fragment_e5_dnasc instance.
		if(getPresent_screen()==6){
			Fragment_e5_dnasc fnasc = (Fragment_e5_dnasc)mFragments.get(0);
			fnasc.updateData();			
		}
	}
	
	
	public void previousScreen(){
		
	}

	public int getPresent_screen() {
		return present_screen;
	}

	/**
	 * Static, so it changes the value every instance reports.
	 */
	public static void setPresent_screen(int present_screen) {
		WizardAdapter.present_screen = present_screen;
	}
	
	
}

/*
 * Pages through six full-screen images, an invite picture and five ranking pictures, each shown by
 * a Fragment_Info. The adapter also listens for page changes, maps the position to a screen number
 * (position + 5) held in a static field, and sets the activity title from the matching title
 * string. A static flag shared by the adapter and its fragments lets only the first page view to
 * be inflated show the swipe hint.
 */
package pt.vodafone.dador.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import pt.vodafone.dador.R;
import pt.vodafone.dador.fragments.Fragment_e5_dnasc;

public class InfoAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ViewTreeObserver.OnScrollChangedListener{

	/**
	 * Static, so every instance shares it. It stays at 1 until a page is selected.
	 */
	private static int present_screen = 1;
	private ArrayList<Fragment> mFragments;  
	/**
	 * Only the first page view the newest adapter inflates shows the swipe hint. onCreateView clears
	 * the flag after the first inflate.
	 */
	private static boolean imageshow = true;
	Activity avt;
	
	public InfoAdapter(FragmentManager fm,Activity av) {
		super(fm);
		avt=av;
		// Resetting the shared flag lets each new adapter show the hint again on its first
		// inflated page.
		imageshow = true;
		// All six fragments are built up front and kept, so getItem hands back the same instances
		// every time.
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new Fragment_Info(R.drawable.convidar_um_amigo));
        mFragments.add(new Fragment_Info(R.drawable.ranking1));
        mFragments.add(new Fragment_Info(R.drawable.ranking2));
        mFragments.add(new Fragment_Info(R.drawable.ranking3));
        mFragments.add(new Fragment_Info(R.drawable.ranking4));
        mFragments.add(new Fragment_Info(R.drawable.ranking5)); 
	}

	@Override
	public int getCount() {
		return mFragments.size();  
	}

	@Override
	public Fragment getItem(int position) {
		// The title is set only when the fragment is already attached to an activity.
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
		// Position 0 becomes screen 5 and position 5 becomes screen 10. For example, selecting
		// position 1 gives screen 6 and the e6_titulo title.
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
		// Generated resource ids are large positive numbers, so any matched case passes this test,
		// while the 0 left for an unmatched screen skips it.
		if(resString>=5)
			avt.setTitle(resString);
		// The instanceof test guards the cast, because the pages this adapter builds are
		// Fragment_Info instances.
		if(getPresent_screen()==6 && mFragments.get(0) instanceof Fragment_e5_dnasc){
			Fragment_e5_dnasc fnasc = (Fragment_e5_dnasc)mFragments.get(0);
			fnasc.updateData();			
		}
	}
	
	/**
	 * Static, so the framework can recreate it; its image goes in its arguments to come back too.
	 */
	@SuppressLint("ValidFragment")
	public static class Fragment_Info extends SherlockFragment{
		/**
		 * The drawable id shown by this page.
		 */
		int mResImg;

		/**
		 * The framework uses this no-argument constructor when it recreates the fragment. The
		 * image defaults to ranking1 until the arguments override it in onCreateView.
		 */
		public Fragment_Info() {
			mResImg = R.drawable.ranking1;
		}
		public Fragment_Info(int resImg) {
			mResImg=resImg;
			Bundle args = new Bundle();
			args.putInt("img", resImg);
			setArguments(args);
		}	
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated without a parent, because the pager attaches the returned view itself.
			FrameLayout frameView = (FrameLayout)inflater.inflate(R.layout.e42_inforanking,null);
			// The arguments take precedence, so a recreated fragment shows its own image rather
			// than the default.
			if (getArguments() != null)
				mResImg = getArguments().getInt("img");
			ImageView img = (ImageView)frameView.findViewById(R.id.e42_img_fl);
			img.setImageResource(mResImg);
			ImageView iv = (ImageView)frameView.findViewById(R.id.e42_imgswipe);
			// The first inflate after the flag is set keeps the hint. Each later one, from any
			// Fragment_Info, hides it, because the flag is static.
			if(!imageshow)
				iv.setVisibility(View.GONE);
			imageshow = false;
			
			return frameView;
		}		
		
		/**
		 * Shows images[imageIndex] with a fade-in over 0–500 ms, holds it, then fades it out over
		 * 3500–4500 ms. The end listener then starts the next index, and wraps to 0 only when
		 * forever is true.
		 */
		private void animate(final ImageView imageView, final int images[], final int imageIndex, final boolean forever) {
		    //imageView <- reference to your ImageView
		    //images[] <- all the images you want to appear, in an int array
		    //imageIndex <- the index of the current animating image
		    //forever <-- whether the animation will forever repeat
			 
		    int fadeInDuration = 500; // Configure time values here
		    int fadeOutDuration = 1000;
		    imageView.setVisibility(View.INVISIBLE);    //Visible or invisible by default - this will apply when the animation ends
		    imageView.setImageResource(images[imageIndex]);

		    Animation fadeIn = new AlphaAnimation(0, 1);
		    fadeIn.setInterpolator(new DecelerateInterpolator());
		    fadeIn.setDuration(fadeInDuration);

		    Animation fadeOut = new AlphaAnimation(1, 0);
		    fadeOut.setInterpolator(new AccelerateInterpolator());
		    fadeOut.setStartOffset(3500);
		    fadeOut.setDuration(fadeOutDuration);
		    
		    AnimationSet animation = new AnimationSet(false);
		    animation.addAnimation(fadeIn);
		    animation.addAnimation(fadeOut);
		    animation.setRepeatCount(1);
		    imageView.setAnimation(animation);

		    animation.setAnimationListener(new Animation.AnimationListener() {
		        public void onAnimationEnd(Animation animation) {
		            // For a 3-image array, the indices run 0, 1, 2. After 2, the sequence restarts
		            // at 0 if forever is true, and otherwise stops.
		            if (images.length - 1 > imageIndex) {
		                animate(imageView, images, imageIndex + 1,forever); //Calls itself until it gets to the end of the array
		            }
		            else {
		                if (forever == true){
		                    animate(imageView, images, 0,forever);  //Calls itself to start the animation all over again in a loop if forever = true
		                }
		            }
		        }
		        @Override
		        public void onAnimationRepeat(Animation animation) {}
		        @Override
		        public void onAnimationStart(Animation animation) {}
		    });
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
		InfoAdapter.present_screen = present_screen;
	}
	
	
}

/*
 * Gives every screen its common frame. Its onCreate builds the Facebook, push-notification and
 * e-mail helpers and sets portrait orientation, the theme, the red action bar and the sliding side
 * menu holding Fragment_MenuList. Subclasses call super.onCreate before setting their own layout,
 * and they override the empty Facebook and push callbacks they need, as the login screen does. It
 * also owns the share menu, a back key that asks before exiting from the last screen, a shared
 * alert helper and the static application reference used by all screens.
 */
package pt.vodafone.dador.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.facebook.Session;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

import pt.vodafone.dador.Dador_Application;
import pt.vodafone.dador.FacebookHandle;
import pt.vodafone.dador.GCloudMService;
import pt.vodafone.dador.HandleJogo;
import pt.vodafone.dador.R;
import pt.vodafone.dador.ShareEmail;
import pt.vodafone.dador.fragments.Fragment_MenuList;

public class BaseActivity extends SlidingFragmentActivity implements
		FacebookHandle.IFacebookCallbacks, GCloudMService.IGCService {

	/**
	 * Static, so every screen shares the reference set by the first onCreate; setSharedPreferences
	 * is called only then, with that first activity.
	 */
	public static Dador_Application mDadorAplication;
	protected HandleJogo mJogo;
	protected FacebookHandle mFacebook;
	protected GCloudMService mGcmService;
	protected ShareEmail mEmail;
	protected final static int SHARE = 9;
	/**
	 * Item ids 10 and 11 for the share submenu, counted on from SHARE = 9.
	 */
	protected final static int SHAREFACEBOOK = SHARE + 1;
	protected final static int SHAREEMAIL = SHAREFACEBOOK + 1;
	protected ListFragment mFrag;
	
	protected SlidingMenu sm;
	protected boolean pendingPublishReauthorization = false;
	protected static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private int mTitleRes;
	protected String mOpenedActivity;

	/**
	 * Runs from onCreate before the shared application reference is set, so on the first screen
	 * these helpers are built while mDadorAplication is still null.
	 */
	protected void startValues() {
		mFacebook = new FacebookHandle(this);
		mGcmService = new GCloudMService(this);
		mEmail = new ShareEmail(this);
		
		mFacebook.setPictureLink("service.example/sites/all/themes/dador/images/facebook_post/partilha_home.png");
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must come before any content view is set, which holds because
		// subclasses call setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTheme(R.style.DADORTHEME);
		startValues();
		
		// initialise the shared application reference once
		if (mDadorAplication == null) {
			mDadorAplication = (Dador_Application) getApplication();
			mDadorAplication.setSharedPreferences(this);
		}

		// set the sliding frag
		setBehindContentView(R.layout.menu_frame);
		// On a restore the fragment manager has already recreated the menu fragment, so it is
		// looked up instead of added again.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new Fragment_MenuList();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (ListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// customize the layout
		configureAbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// configure the SlidingMenu
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_MARGIN lets a drag open the menu only from the screen edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		setSlidingActionBarEnabled(false);

	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		SubMenu subMenu1 = menu.addSubMenu("");
		subMenu1.add(0,SHAREFACEBOOK, 0,"Facebook").setIcon(R.drawable.facebook_icon);
		subMenu1.add(0,SHAREEMAIL,0,"Email").setIcon(android.R.drawable.sym_action_email);
		// The submenu is the last item added, so menu.size() - 1 reaches it to give it the share
		// icon and keep it always on the bar.
		MenuItem subMenu1Item = menu.getItem(menu.size() - 1);
		
		subMenu1Item.setIcon(android.R.drawable.ic_menu_share);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	// Permite o menu quando a tecla física do menu é premida.
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The hardware menu key opens or closes the sliding menu and still falls through to
			// super.
			toggle();
			Log.i("LOGI", "menu");
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the last screen of the task, back asks before leaving, and "Sim" finishes and
			// ends the process with System.exit(0); on other screens back goes to super as usual.
			if (isLastActivity()) {
				new AlertDialog.Builder(this)
						.setTitle("Aviso")
						.setMessage("Pretende sair da aplicação?")
						.setPositiveButton("Sim",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										BaseActivity.this.finish();
										System.exit(0);
									}
								})
						.setNegativeButton("Não",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).show();
				Log.i("LOGI", "This is last activity in the stack");
				// the answer decides: the key does not also close the screen
				return true;
			}

			Log.i("LOGI", "Back");
		}

		return super.onKeyDown(keyCode, event);
	};

	protected boolean isLastActivity() {
		ActivityManager manager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		// getRunningTasks lists the most recent task first, so entry 0 is this task; it is the
		// last screen when the task holds one activity and that activity is this class.
		List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(10);
		if (taskList.get(0).numActivities == 1
				&& taskList.get(0).topActivity.getClassName().equals(
						this.getClass().getName())) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Builds an ACTION_SEND intent with an image type wildcard, streaming the file gota_fill.png
	 * from the app's own files directory.
	 */
	private Intent createShareIntent() {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		// Attach an image to the Intent
		Uri uri = Uri.fromFile(getFileStreamPath("gota_fill.png"));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

		return shareIntent;
	}

	private void configureAbar() {
		ActionBar ab = getSupportActionBar();
		Drawable redcolor = getResources().getDrawable(R.color.red_dador);
		setSupportProgressBarIndeterminateVisibility(false);
		ab.setBackgroundDrawable(redcolor);
		ab.setIcon(R.drawable.ic_action_gota);
	}

	public void showAlert(final String title, final String message, final DialogInterface.OnClickListener clickAction) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(message);
		// Closing the dialog with back skips clickAction, which runs only from the OK button after
		// the dialog is cancelled.
		alertDialog.setCancelable(true);
		alertDialog.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
				if (clickAction != null)
					clickAction.onClick(dialog, id);
			}
		});
		// Showing Alert Message
		alertDialog.show();		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the active Facebook session so its login dialog can
		// finish.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps pendingPublishReauthorization across recreation under PENDING_PUBLISH_KEY.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	}

	@Override
	public void justLoggedin(String accessToken) {
		  Log.i("DADOR_DBG", "facebook has logged in");

	}

	@Override
	public void registeredGCMkey(String regId, boolean justregistered) {

	}

	@Override
	public void posted(boolean success) {

	}
	
	@Override
	public void onDestroy() {
		String actvName = NavUtils.getParentActivityName(this);		
		Log.i("DADOR", "onDestroy() : " + actvName);
		super.onDestroy();
	}
	
	public Dador_Application getDadorAplication() {
		return mDadorAplication;
	}

	@Override
	public void loggingIn() {
		
	}
	
	public FacebookHandle getFaceHandle() {
		return mFacebook;
	}

	@Override
	public void publishingImage() {
		
	}
	
	public String getOpenedActivity() {
		// A screen that never set a name reports "site".
		return mOpenedActivity == null ? "site" : mOpenedActivity;
	}
	
	public void setOpenedActivity(int pos) {
		// pos indexes the ecrasjogo string array, so a value outside it throws
		// ArrayIndexOutOfBoundsException.
		String[] nomeEcra = getResources().getStringArray(R.array.ecrasjogo);
		mOpenedActivity = nomeEcra[pos];
	}
}

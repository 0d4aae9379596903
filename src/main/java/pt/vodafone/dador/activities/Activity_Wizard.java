/*
 * Hosts a multi-page wizard in a ViewPager whose WizardAdapter both supplies pages and listens for
 * page changes. Answers build up in the static Wizard.dataFromWizard, which outlives this activity
 * instance. sendServer adds the e-mail, converts the data through Communication_Wizard, nests it
 * under "wiz_info" and sends it. The back key and the home item step back one page before leaving,
 * and a 200 reply's status picks one of two result screens.
 */
package pt.vodafone.dador.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;

import java.net.HttpURLConnection;

import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.DadorException;
import pt.vodafone.dador.R;

@SuppressLint({"ShowToast","NewApi"})
public class Activity_Wizard extends Activity_Commuter {

	ViewPager vp;
	WizardAdapter wz;
	
	
	@Override
	public void onCreate(Bundle bdl){
		
		// Created only when absent, so answers already held in the static field carry over to a
		// new instance.
		if (Wizard.dataFromWizard == null)
			Wizard.dataFromWizard = new Wizard.WizardData();
		super.onCreate(bdl);
		wz = new WizardAdapter(getSupportFragmentManager(), this);
		vp = new ViewPager(this);
		
		// A view built in code has no id; a value derived from the fixed string "VP" gives the
		// pager the same id on every creation.
		vp.setId("VP".hashCode());
		vp.setAdapter(wz);
		vp.setOnPageChangeListener(wz);
		setContentView(vp);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean callSuper;
	    boolean isFirstScreen = vp.getCurrentItem() == 0;
	    	    
	    // On the first page keys get default handling, so back leaves the activity; on later pages
	    // the first back press (repeat count 0) moves one page back and is consumed.
	    if (isFirstScreen) {
	        callSuper = super.onKeyDown(keyCode, event);
	    }
	    else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
	    {
	        callSuper = false;
	        previousScreen(null);
	        Log.i("LOGI", "backpressed");
	    }
	    else {
	        callSuper = super.onKeyDown(keyCode, event);
	    }

	    return callSuper;
	}
	@Override
	public boolean onMenuItemSelected(int featureid,MenuItem item){
	
		switch(item.getItemId()){
		case android.R.id.home:
			// Home on the first page closes the wizard; on any other page it goes back one page.
			if(vp.getCurrentItem()==0)
				finish();
			else
			previousScreen(null);
			return true;
			default:
			return  super.onMenuItemSelected(featureid, item);
		
		}
	}
	
	public void previousScreen(View v){
		
		if (vp.getCurrentItem()>0)
			vp.setCurrentItem(vp.getCurrentItem()-1);
	
	}
	public void nextScreen(View v){
		
		if (vp.getCurrentItem() < (wz.getCount()))
			vp.setCurrentItem(vp.getCurrentItem()+1);
	}
	
	public void sendServer(View v){
		
		Communication_Wizard comm = new Communication_Wizard();
		
		EditText mailBox = (EditText) this.findViewById(R.id.mail_e10);
		
		String mailIntroduzido = mailBox.getEditableText().toString();
		
		// The e-mail typed in the mail_e10 field is copied into the shared data before conversion,
		// so validation sees it.
		Wizard.dataFromWizard.setMail(mailIntroduzido);
		
		
	
		RequestR2D2 request;
		try {
			request = comm.convertToRequest(Wizard.dataFromWizard);
			
			 
				JSONObject jssend = new JSONObject();
				try {
					
					// The request's own JSON is nested under wiz_info and set both as the string
					// entity and as the request JSON.
					jssend.put("wiz_info",request.createJson());
					
					request.setStringEntity(jssend.toString());
					 
				} catch (JSONException e1) {
					e1.printStackTrace();
				}	
			 
			 
			 request.setJson(jssend);
			 sendRequest(request);
			
		} catch (DadorException de) {
			// convertToRequest throws DadorException for incomplete data; its message is shown and
			// the pager jumps to the page given by getEcra.
			showAlert("Verifique se preencheu todos os campos", de.getMessage(), null);
			vp.setCurrentItem(de.getEcra());
			

		}
	}
	
	/**
	 * It's important to emphasize that this operations will be handled in this class.
	 */
	@Override
	public void receivedResponse(ResponseR2D2 resp){
		
		super.receivedResponse(resp);
		
	
		// Only 200 replies are handled: status "1" opens Activity_e11_PodeDarSangue, any other
		// non-empty status opens Activity_e13_NPodeDarSangue, and an empty status leaves the
		// wizard open.
		if (resp.getCode() == HttpURLConnection.HTTP_OK)
		{
			String status = fetchString(resp,"status");
			if (!status.isEmpty()){
				if(status.compareTo("1") == 0)
				super.changeActivity(Activity_e11_PodeDarSangue.class, null);
				else 
					super.changeActivity(Activity_e13_NPodeDarSangue.class,null);
				
			}
		}
		
	}
	
}

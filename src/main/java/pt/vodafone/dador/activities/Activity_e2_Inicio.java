/*
 * Home screen. On creation it logs a digest of the signing certificate and requests a random
 * message for the message view. It also sends a small upstream message through the GCM client,
 * wires the donate button to the wizard and creates a Dador_Login for this activity.
 * receivedResponse passes each reply to the base class first, then fills e2_tvmessage when the
 * reply id matches the stored HINTMSG request.
 */
package pt.vodafone.dador.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import pt.vodafone.dador.Dador_Login;
import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e2_Inicio extends Activity_Commuter {
	
	/**
	 * Key under which the random-message request id is kept in requestIds.
	 */
	enum kMessages{
		HINTMSG
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.e2_titulo);
		setContentView(R.layout.e2_inicio);
		
		
		// logs the key hash of the app's signing certificate
		try {
	        PackageInfo info = getPackageManager().getPackageInfo(
	                "pt.vodafone.dador", 
	                PackageManager.GET_SIGNATURES);
	        // One Base64 SHA digest is logged per signature under the tag "KeyHash:". If the
	        // package or the algorithm is not found, the error is ignored and start-up continues.
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	            }
	    } catch (PackageManager.NameNotFoundException e) {

	    } catch (NoSuchAlgorithmException e) {

	    }

		
	    RequestR2D2 request = HandleRequests.getRequest("http://donorapp.example/api/1.0/dador/random_message.json", CommSettings.METHOD_RANDMESSAGES);
	    // The id is recorded before sending so that receivedResponse can match the reply.
	    requestIds.put(kMessages.HINTMSG, (int)request.getId());
	    sendRequest(request);
	    
	    
			Bundle data = new Bundle();
			data.putString("hello", "World");
				try {
					// The destination is the sender id plus "@gcm.googleapis.com". The message id
					// is a random number from 0 to 99, and the payload is the single pair
					// hello=World. A send failure is printed and ignored.
					mGcmService.getGcm().send("YOUR_GCM_SENDER_ID"+"@gcm.googleapis.com", String.valueOf((new Random().nextInt(100))), data);
				} catch (IOException e) {
					e.printStackTrace();
				}
		 
	    
		
		Button darSangue = (Button) findViewById(R.id.e2_btPoderDarSangue);
		darSangue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeActivity(Activity_Wizard.class, null);
			}
		});
		
		
		new Dador_Login(this);
		
		
	}

	
	@Override
	public void receivedResponse(ResponseR2D2 response) {
		// The base class sees every reply before this screen checks for its own.
		super.receivedResponse(response);
		if (requestIds.containsKey(kMessages.HINTMSG))
			if (response.getId() ==  requestIds.get(kMessages.HINTMSG)){
				TextView tv= (TextView) findViewById(R.id.e2_tvmessage);
				tv.setText(fetchString(response, "message"));
			}

	}

}

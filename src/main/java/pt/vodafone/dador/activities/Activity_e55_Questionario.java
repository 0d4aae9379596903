/*
 * Requests the profile questionnaire "questionario_um" after the base onCreate runs, and stores
 * the request id under QUESTIONARIO55 so the base class can match the reply.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;

import pt.vodafone.dador.communication.CommSettings;

public class Activity_e55_Questionario extends Activity_Questionario {	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RequestR2D2 request = HandleRequests.getRequest("http://dador.pt/api/1.0/questionario/questionario.json", CommSettings.METHOD_PROFILE_QUESTIONARIO);
		// The parameter must be added before sendRequest for the server to receive it.
		request.addParValue("ref_questionario", "questionario_um");
		requestIds.put(kMessagesQuest.QUESTIONARIO55, (int)request.getId());	
		sendRequest(request);
	}
	
}

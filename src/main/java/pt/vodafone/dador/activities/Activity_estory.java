/*
 * Sends a history request as soon as the screen is created and lets the user submit a title and a
 * story. Each request's id is kept under a kMessages key. Only the reply to the submission gives a
 * visible result: a thank-you alert whose OK closes the screen.
 */
package pt.vodafone.dador.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_estory extends Activity_Commuter {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.estory_titulo);
		setContentView(R.layout.estory);

		RequestR2D2 request = HandleRequests.getRequest(
				"https://service.example/api/1.0/history/", CommSettings.METHOD_STORY);
		requestIds.put(kMessages.REQUEST, (int) request.getId());
		sendRequest(request);
	}
	
	@Override
	public void receivedResponse(ResponseR2D2 response) {
		super.receivedResponse(response);
		// The reply must differ from the id stored under REQUEST and equal the one under CREATE;
		// with REQUEST 6 and CREATE 7, a reply with id 7 shows the alert and one with id 6 does
		// nothing here.
		if(((!requestIds.containsKey(kMessages.REQUEST)) || (response.getId() != requestIds.get(kMessages.REQUEST).intValue()))
				&& requestIds.containsKey(kMessages.CREATE) && (requestIds.get(kMessages.CREATE).intValue() == response.getId())) {
			showAlert("Sucesso", "Obrigado por ter submetido a sua história. Vamos analisar e será publicada em http://www.service.example/historias", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}
	
	public void submit(View v) {
		String title = ((EditText)findViewById(R.id.estory_title)).getEditableText().toString();
		String body = ((EditText)findViewById(R.id.estory_story)).getEditableText().toString();
		
		// Whitespace-only fields count as empty, so a title of "   " sends nothing and shows the
		// warning.
		if(title.trim().isEmpty() || body.trim().isEmpty()) {
			showAlert("Aviso", "Certifique-se que os campos de título e mensagem estão preenchidos", null);
		} else {
			RequestR2D2 request = HandleRequests.getRequest("https://service.example/api/1.0/history.json", CommSettings.METHOD_STORYCREATE);
			request.addParValue("title", title);
			request.addParValue("history", body);
			requestIds.put(kMessages.CREATE, (int) request.getId());
			sendRequest(request);
		}
	}
	
	enum kMessages {REQUEST, CREATE}
}

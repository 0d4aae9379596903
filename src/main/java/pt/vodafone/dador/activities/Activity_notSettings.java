/*
 * Reuses the questionnaire screen for notification settings. After the inherited setup it sets its
 * own title and layout, starts an empty question list and requests the "notificacao"
 * questionnaire, the same one the login screen answers with a single yes or no.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;

import java.util.ArrayList;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

/**
 * activity usada para alterar as configurações das notificações
 */
public class Activity_notSettings extends Activity_Questionario {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Configurar Notificações");
		setContentView(R.layout.e55_questionario);
		mArQuestions = new ArrayList<>();
		RequestR2D2 request = HandleRequests
				.getRequest("https://service.example/api/1.0/questionario/questionario.json",
						CommSettings.METHOD_PROFILE_QUESTIONARIO);
		request.addParValue("ref_questionario", "notificacao");
		requestIds.put(kMessagesQuest.OPCOES, (int) request.getId());
		sendRequest(request);
	}
}

/*
 * Turns the wizard's collected answers into a form request for the submit endpoint, encoding each
 * answer as a short string code. convertToRequest checks the answers in a fixed order and throws
 * DadorException with codes 1 to 5 at the first missing one, so the caller can tell which answer
 * is absent. The birthdate is added without any check, and parameters added before a throw stay on
 * the discarded request.
 */
package pt.vodafone.dador.activities;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.IDataOriginal;
import net.bravano.r2std2oid.RequestR2D2;

import pt.vodafone.dador.DadorException;
import pt.vodafone.dador.communication.CommSettings;
import pt.vodafone.dador.communication.Communication;
import pt.vodafone.dador.fragments.Fragment_e6_peso;
import pt.vodafone.dador.fragments.Fragment_e7_genero;

public class Communication_Wizard extends Communication {

	@Override
	public RequestR2D2 convertToRequest(IDataOriginal dataObj) throws DadorException {
		RequestR2D2 request = HandleRequests.getRequest("https://donor-service.example/api/1.0/wizard/submit_possodarsangue.json",CommSettings.METHOD_QUESTIONARIO);
		// dataObj must be a Wizard.WizardData, or the cast throws ClassCastException.
		Wizard.WizardData dataReceived = (Wizard.WizardData)dataObj;
		request.addParValue("birthdate", dataReceived.getDataNascimento());
		if(dataReceived.getPeso()==null)
			throw new DadorException("Tem de indicar o seu peso.",1);		
		else{
			// Any weight answer other than MAIS50KG is sent as "0".
			if (dataReceived.getPeso() == Fragment_e6_peso.kPeso.MAIS50KG)
				request.addParValue("weight", "1");
			else
				request.addParValue("weight", "0");
		}
		if(dataReceived.getCodGenero()==null)
			throw new DadorException("Tem de indicar o seu género",2);
		else{
			// Any gender other than MASCULINO is sent as "f".
			if(dataReceived.getCodGenero()==Fragment_e7_genero.kGenero.MASCULINO)
				request.addParValue("gender", "m");
			else
				request.addParValue("gender", "f");
		}
		if(dataReceived.getCodDeiSangue()==null)
			throw new DadorException("Indique se e quando deu sangue.",3);
		else{
			// The four listed answers map to codes 0 to 3, e.g. MENOS4MESES sends gave_blood=2.
			switch(dataReceived.getCodDeiSangue()){
			case NUNCA:
				request.addParValue("gave_blood", "0");
				break;
			case MENOS3MESES:
				request.addParValue("gave_blood", "1");
				break;
			case MENOS4MESES:
				request.addParValue("gave_blood", "2");
				break;
			case MAIS4MESES:
				request.addParValue("gave_blood", "3");
				break;			
			}
		}
		
		if(dataReceived.getCodRecSangue()==null)
			throw new DadorException("Indique se e quando recebeu sangue.",4);
		else{
			switch(dataReceived.getCodRecSangue()){
			case NUNCA:
				request.addParValue("received_blood", "0");
				break;
			case SIM_ACIDENTE:
				request.addParValue("received_blood", "1");
				break;
			case SIM_OPERACAO:
				request.addParValue("received_blood", "2");
				break;			
			}
		}
		
		// WizardData.getMail returns "" instead of null, and setMail stores "" for a rejected
		// format, so a bad or blank address ends here with code 5.
		if(dataReceived.getMail()==null || dataReceived.getMail().trim().isEmpty())
			throw new DadorException("Certifique-se que introduziu um e-mail válido",5);
		else
			request.addParValue("email", dataReceived.getMail());
		
		return request;
	}

}

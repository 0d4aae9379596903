/*
 * Reports user actions to the game-scoring API. Each public method builds a fresh scoring request
 * and passes it to the activity's sendRequest. Most action names are the activity's
 * getOpenedActivity value plus a suffix.
 */
package pt.vodafone.dador;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.activities.Activity_Commuter;
import pt.vodafone.dador.communication.CommSettings;

public class HandleJogo {

	Activity_Commuter activity;

	public HandleJogo(Activity_Commuter activity) {
		this.activity = activity;
	}

	/**
	 * Each call makes a new request for the scoring endpoint, so parameters never carry over
	 * between events.
	 */
	private RequestR2D2 getRequest() {
	    return HandleRequests.getRequest("http://dador.pt/api/1.0/jogo/core_pontuacao.json", CommSettings.METHOD_PONTUACAO);
	}

	public void clickedSendMail() {
		// a aplicacao clicou no envio de mail
		RequestR2D2 request = getRequest();
		// If getOpenedActivity returns "home", the action sent is "home_mail_click".
		request.addParValue("action", activity.getOpenedActivity() + "_mail_click");
		activity.sendRequest(request);
	}

	public void clickedPostFacebook() {
		// clique na partilha do facebook
		RequestR2D2 request = getRequest();
		request.addParValue("action", activity.getOpenedActivity() + "_face_click");
		activity.sendRequest(request);

	}

	public void postedFacebook() {
		// partilha publicada no facebook
		RequestR2D2 request = getRequest();
		request.addParValue("action", activity.getOpenedActivity() + "_face_post");
		activity.sendRequest(request);
	}

	public void artigoClick() {
	    RequestR2D2 request = getRequest();
        request.addParValue("action", activity.getOpenedActivity() + "_click");
        activity.sendRequest(request);
	}

	 public void callgameActions(int id) {
	     RequestR2D2 request = getRequest();
	     // Ids 1 to 3 choose the action; any other id still sends the request, with no action
	     // parameter.
	     switch (id){
	     case 1:
	         request.addParValue("action", activity.getOpenedActivity() + "_click");
	         break;
	     case 2:
	         request.addParValue("action", "login_app");
	         break;
	     case 3:
	         request.addParValue("action", "login_facebook");
	         break;
	     }
	    activity.sendRequest(request);
	}
	 
	 public void inviteFriend(String fid, String customtext) {
         RequestR2D2 request = getRequest();
         request.addParValue("action", "jogo_convite_amigo");
         
         try {
             JSONObject nec = new JSONObject();
             // The friend id gets a leading space, e.g. fid "123" is sent as " 123".
             nec.put("input", " " + fid);
             nec.put("texto", customtext);
             // arr_par carries the JSON object as text; if building it throws, the request is
             // never sent and the trace is only printed.
             request.addParValue("arr_par", nec.toString());
             activity.sendRequest(request);
         } catch (JSONException e1) {
             e1.printStackTrace();
         }
         

    }

}

/*
 * Shows the screen for a user who cannot give blood. On creation it sends one message request
 * (page pag13, option opt_quatro) and puts the reply's "message" field into the text view; the two
 * click handlers open the medals screen and the personal data screen.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e13_NPodeDarSangue extends Activity_Commuter {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(R.string.e13_titulo);
            setContentView(R.layout.e13_npodedarsangue);

            sendRequest(getRequest());
        }

    private RequestR2D2 getRequest()
    {
        RequestR2D2 r = new RequestR2D2("http://api.example/api/1.0/dador/message.json",null,CommSettings.METHOD_MESSAGES);

        r.addParValue("page", "pag13");
        r.addParValue("option", "opt_quatro");

        return r;
    }

    @Override
    public void receivedResponse(ResponseR2D2 r2) {
    // Every response that reaches this screen is shown as the message, without checking its id.
    super.receivedResponse(r2);

    TextView tv = (TextView)findViewById(R.id.e13_tvNDarsangue);
    String szmsg = fetchString(r2, "message");
    tv.setText(szmsg);

    }

    /**
     * gotoMedalhas
     * Altera actividade para definicao das medalhas
     * @param v - View
     */

    public void gotoMedalhas(View v)
    {
        // Passing null sends no extras to the next screen.
        changeActivity(Activity_e16_Medalhas.class,null);
    }

    public void gotoMeusDados(View v)
    {
        changeActivity(Activity_e14_meusdados.class, null);
    }
}

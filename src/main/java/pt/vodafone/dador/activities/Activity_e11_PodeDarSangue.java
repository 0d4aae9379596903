/*
 * Shows the screen that asks whether the device position may be used, then fetches a message and a
 * per-district count of blood collection sites, lists the districts and opens the site listing for
 * the one tapped. The dialog choice decides which message option is requested and whether the site
 * search is sendSearch(100,-1,0) or searchAll() after clearing posGps. Each request id is stored
 * in requestIds under a kMessages key, and receivedResponse matches incoming ids against those
 * entries. A matched district reply goes to populateDistricts and a matched message reply goes to
 * showmessage; a district reply with no districts triggers one more message request.
 */
package pt.vodafone.dador.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e11_PodeDarSangue extends Activity_GPS
{

    /**
     * Keys under which the ids of sent requests are stored in requestIds, so that each response
     * can be routed by its id.
     */
    enum kMessages { KPOPDISTRICTS, KOPT_UM,KOPT_DOIS,KOPT_TRES, KOPT_OUTRA };


    ListView lv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.e11_titulo);
        setContentView(R.layout.e11_ondedarsangue);

        showAlertGPS();

        TextView tv = (TextView)findViewById(R.id.e11_tvDarsangue);
        tv.setMovementMethod(new ScrollingMovementMethod());

        lv = (ListView)findViewById(R.id.e11_locations);
        // Gives the list an adapter over locaisPossiveis at start; populateDistricts refills that
        // list and sets a new adapter once the district reply arrives.
        lv.setAdapter(new ListaLocais(this,R.layout.e11_listlocais,locaisPossiveis));


    }



    /**
     * The dialog cannot be cancelled, so the user has to press one of the two buttons, and each
     * button starts both a message request and a site search.
     */
    private void showAlertGPS()
    {
        // GET AUTORIZATION TO READ POSITION
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity_e11_PodeDarSangue.this);
        alertDialogBuilder.setTitle(getString(R.string.e11_titleDialog));
        alertDialogBuilder.setMessage(getString(R.string.e11_msgDialog))
        .setCancelable(false)
        .setPositiveButton("Sim",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                    // Positive button: asks for message option opt_um and searches with
                    // sendSearch(100,-1,0), recording both request ids.
                    RequestR2D2 r = HandleRequests.getRequest("http://api.example/api/1.0/dador/message.json", CommSettings.METHOD_MESSAGES);
                    r.addParValue("page", "pag11");
                    r.addParValue("option", "opt_um");
                    sendRequest(r);
                    requestIds.put(kMessages.KOPT_UM, (int) r.getId());

                    // NUMBER  of Blood recolects
                    requestIds.put(kMessages.KPOPDISTRICTS,(int)sendSearch(100,-1,0));
            }
          })
        .setNegativeButton("Não",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                    // Negative button: posGps is cleared before searchAll() runs, and message
                    // option opt_tres is requested instead of opt_um.
                    posGps = null;
                    RequestR2D2 r = HandleRequests.getRequest("http://api.example/api/1.0/dador/message.json", CommSettings.METHOD_MESSAGES);
                    r.addParValue("page", "pag11");
                    r.addParValue("option", "opt_tres");
                    requestIds.put(kMessages.KOPT_TRES,(int)r.getId());
                    requestIds.put(kMessages.KPOPDISTRICTS,(int)searchAll());

                    sendRequest(r);
                }
            });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void receivedResponse(ResponseR2D2 r2) {

        // The base class handles the response first. Each stored id is checked for null because a
        // key only has an entry once its request was sent; for example, KOPT_DOIS exists only
        // after an empty district list. Responses that match no stored id are ignored.
        super.receivedResponse(r2);
        int idResponse = r2.getId();
        Integer districtsId = requestIds.get(kMessages.KPOPDISTRICTS);
        Integer opt1 = requestIds.get(kMessages.KOPT_UM);
        Integer opt2 = requestIds.get(kMessages.KOPT_DOIS);
        Integer opt3 = requestIds.get(kMessages.KOPT_TRES);
		if (districtsId!=null && idResponse == districtsId.intValue ())
                populateDistricts(r2);
        else if ((opt1 != null && idResponse == opt1.intValue()) || (opt2 != null && idResponse == opt2.intValue()) || (opt3 != null && idResponse == opt3.intValue()))
                showmessage(r2);

    }

    private void populateDistricts(ResponseR2D2 r2)
    {
        // Expects an object with a "distritos" array, whose items have "name" and "count" read as
        // strings, and a "recolhas" array kept in mJsaRecolhas for later lookup. If either key is
        // missing, the exception is thrown before the list is cleared, so the old rows stay on
        // screen.
        JSONObject jso = fetchJSObj(r2);
        try {
            JSONArray jsarDistritos = jso.getJSONArray("distritos");
            mJsaRecolhas = jso.getJSONArray("recolhas");
            locaisPossiveis.clear();
            // With no districts, message option opt_dois is requested so that its text replaces
            // the body. The loop below then adds nothing and the list shows empty.
            if (jsarDistritos.length() == 0)
            {
                RequestR2D2 req = HandleRequests.getRequest("http://api.example/api/1.0/dador/message.json", CommSettings.METHOD_MESSAGES);
                req.addParValue("page", "pag11");
                req.addParValue("option", "opt_dois");
                sendRequest(req);
                requestIds.put(kMessages.KOPT_DOIS,(int)req.getId());
            }


            for (int i = 0;i < jsarDistritos.length();i++)
                {
                    String namedist = jsarDistritos.getJSONObject(i).getString("name");
                    String countdist = jsarDistritos.getJSONObject(i).getString("count");

                    LocationNumber local = new LocationNumber(namedist, countdist);
                    locaisPossiveis.add(local);
                    Log.i("distInfo",namedist + " : "+ countdist);
                }
            // A new adapter is built over the refilled list, and the click handler is set again on
            // each district reply.
            lv.setAdapter(new ListaLocais(this,R.layout.e11_listlocais,locaisPossiveis));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // Get the item that was clicked
                    LocationNumber o = locaisPossiveis.get(position);
                    String localEscolhido = o.getLocation();
                    try {
                            // The chosen district's collections are passed as a JSON string under
                            // "recolhas", the key that Activity_e15_ListagemDistritos reads from
                            // its extras.
                            JSONArray recolhasdistritos = getResultadosDistrito (localEscolhido);
                            HashMap<String,String> chave = new HashMap<String, String>();
                            chave.put("recolhas", recolhasdistritos.toString());
                            changeActivity(Activity_e15_ListagemDistritos.class,chave);
                    }
                    catch (JSONException e)
                    {
                        // A malformed collection list for the chosen district shows an alert and
                        // keeps this screen open.
                        showAlert("Localizações em formato não correcto", "Ocorreu um erro ao obter lista de localizações", null);
                    }

                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showmessage(ResponseR2D2 r2)
    {
        // Fills the title and body from the "title" and "message" fields of any message reply,
        // whichever option it answered.
        TextView tvtit = (TextView)findViewById(R.id.e11_tvtitulo);
        TextView tv = (TextView)findViewById(R.id.e11_tvDarsangue);
        String szmsg = fetchString(r2,"message");
        String title = fetchString(r2,"title");


        tv.setText(szmsg);
        tvtit.setText(title);
    }

    /**
     * Row adapter for the district list. Each row shows the name and a count label: the count
     * string "1" gives "(1) local", and any other string, for example "3", gives "(3) locais". The
     * comparison is on text, so "01" also gets the plural.
     */
    class ListaLocais extends ArrayAdapter<LocationNumber>
    {
        private final Context context;
        ArrayList<LocationNumber> locaisPossiveis;

        public ListaLocais(Context context,int resource, ArrayList<LocationNumber> locaisObj)
        {
            super(context,resource,locaisObj);
            this.context = context;
            locaisPossiveis = locaisObj;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row view.
            View rowView = inflater.inflate(R.layout.e11_listlocais, parent, false);
            TextView stLocation = (TextView)rowView.findViewById(R.id.desc_location);
            TextView numberLocation = (TextView)rowView.findViewById(R.id.num_location);

            stLocation.setText(locaisPossiveis.get(position).getLocation());

            String n = locaisPossiveis.get(position).getNumber();
            numberLocation.setText("("+n + ") "+ ((n.compareTo("1") == 0)?"local":"locais"));

            return rowView;
        }

    }

    /**
     * Holds one district name and its site count, both kept as the strings received from the
     * server.
     */
    class LocationNumber
    {
       String location;
       String number;

        public LocationNumber(String loc, String numberLoc)
        {
            location = loc; number = numberLoc;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

}

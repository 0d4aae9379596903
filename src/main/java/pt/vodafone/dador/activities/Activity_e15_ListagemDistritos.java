/*
 * Lists blood collection sites that arrive as a JSON array string in the "recolhas" extra.
 * fillList adds the display strings "horario1" and "horario2" to each site object and shows the
 * rows through ListaLocais. Tapping a row passes that object, including the added fields, as a
 * string under "jsonobj" to Activity_e21_detalhesBrigada. An empty array shows a warning whose
 * button closes the screen.
 */
package pt.vodafone.dador.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;

public class Activity_e15_ListagemDistritos extends Activity_Commuter {

    JSONArray mJsarlocations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.e15_titulo);
    setContentView(R.layout.e15_datalocal);
    Bundle bnd = getIntent().getExtras();
    // Without extras the list is never filled. A string that does not parse as JSON is only
    // printed, which leaves the list empty.
    if (bnd!=null)
    {
        try {
            mJsarlocations = new JSONArray(bnd.getString("recolhas"));
            fillList();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    }

    private void fillList ()
    {
        final ListView lv;
        final ArrayList<JSONObject> locations = new ArrayList<JSONObject>();
        String[] horarios = null;

        // The alert does not stop execution: the code below still runs and sets an adapter over an
        // empty list.
        if (mJsarlocations.length()==0)
            showAlert("Aviso","De acordo com os critérios de pesquisa definidos, não foram encontrados locais onde pode dar sangue.",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });

        try {
            // Any JSONException ends the loop. Sites read before it stay in the list and later
            // ones are left out.
            for (int i = 0;i < mJsarlocations.length();i++)
            {
                JSONObject obj = mJsarlocations.getJSONObject(i);
                // The objects are the ones held in mJsarlocations, so the added keys go with them
                // when a row is passed on.
                horarios = horarios(obj);
                obj.put("horario1",horarios[0]);
                obj.put("horario2",horarios[1]);
                locations.add(obj);

            }
        }
        catch (JSONException e)
        {
        }

        lv = (ListView)findViewById(R.id.e15_lvDataLocal);
        lv.setAdapter(new ListaLocais(this,R.layout.e15_listpostos,locations));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                HashMap<String,String> hm = new HashMap<String,String>();
                hm.put("jsonobj",locations.get(position).toString());
                changeActivity(Activity_e21_detalhesBrigada.class,hm);
            }
        });

    }

    /**
     * For type "recolha_movel", reads the first two "schedule" entries, each with "start" and
     * "end" strings; a schedule with fewer than two entries throws. For each entry, the day is the
     * text before the first space of start and the hours are the text after the last space. A day
     * equal to the first date returned by Util.fetchDataDaysAhead(2) becomes "Hoje", and one equal
     * to the second becomes "Amanhã". For example, start "D 09:00" and end "D 13:00", with D equal
     * to the second date, gives "Amanhã,09:00-13:00". A start of the text "null" gives an empty
     * string. For any other type, "schedule" is read as plain text into the first slot and the
     * second slot is left empty.
     */
    private String[] horarios(JSONObject recolha) throws JSONException
    {
        String[] horarios = new String[2];
        if (recolha.getString("type").compareTo("recolha_movel")==0)
            {
                String [] datesahead = Util.fetchDataDaysAhead(2);

                JSONObject jobj;
                String dateEn1 = "";
                JSONArray jar = recolha.getJSONArray("schedule");
                jobj = jar.getJSONObject(0);
                String whenStart = jobj.getString("start");
                if (whenStart.compareTo("null")!=0) {
                 String dayStart = whenStart.substring(0,whenStart.indexOf(" "));
                 String hourStart = whenStart.substring(whenStart.lastIndexOf(" ")+1);
                 dayStart = (dayStart.compareTo(datesahead[0])==0)?"Hoje":(dayStart.compareTo(datesahead[1]) == 0)?"Amanhã":dayStart;
                 String whenEnd = jobj.getString("end");
                 String hourEnd = whenEnd.substring(whenEnd.lastIndexOf(" ")+1);
                 dateEn1 =  dayStart + ","+ hourStart + "-" +hourEnd;
                }
                horarios[0] = dateEn1;


                String dateEn2 = "";
                jobj = jar.getJSONObject(1);
                whenStart = jobj.getString("start");

                if (whenStart.compareTo("null")!=0) {
                 String dayStart = whenStart.substring(0,whenStart.indexOf(" "));
                 String hourStart = whenStart.substring(whenStart.lastIndexOf(" ")+1);
                 dayStart = (dayStart.compareTo(datesahead[0])==0)?"Hoje":(dayStart.compareTo(datesahead[1]) == 0)?"Amanhã":dayStart;
                 String whenEnd = jobj.getString("end");
                 String hourEnd = whenEnd.substring(whenEnd.lastIndexOf(" ")+1);
                dateEn2 = dayStart+ ","+ hourStart+"-"+hourEnd;
                }
                horarios[1] = dateEn2;
            }
        else
        {
            String timetable = recolha.getString("schedule");
            horarios[0] = timetable;
            horarios[1] = "";
        }
        return horarios;
    }

    class ListaLocais extends ArrayAdapter<JSONObject>
    {
        private final Context context;
        ArrayList<JSONObject> locais;

        public ListaLocais(Context context,int resource,ArrayList<JSONObject> locaisPossiveis)
        {
            super(context,resource,locaisPossiveis);
            this.context = context;
            locais = locaisPossiveis;
        }

        /**
         * Fills the municipality, the street from address.thoroughfare and horario1. The access
         * panel is shown only for "recolha_movel": access "P" shows the open icon, and any other
         * value shows the closed icon. INVISIBLE keeps the panel's space, so rows keep the same
         * height. A missing key stops filling partway and leaves the rest of the row unset.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.e15_listpostos, parent, false);
            TextView txDistrito = (TextView)rowView.findViewById(R.id.e15_row_distrito);
            TextView txLocal = (TextView)rowView.findViewById(R.id.e15_row_local);
            TextView txData = (TextView)rowView.findViewById(R.id.e15_row_data);
            LinearLayout llatype = (LinearLayout)rowView.findViewById(R.id.e15_llaccess);
            TextView txview = (TextView)rowView.findViewById(R.id.e15_tvaccess);
            ImageView imgview = (ImageView)rowView.findViewById(R.id.e15_imgaccess);
            JSONObject dataon = locais.get(position);

            try {

                String distrito;
                distrito = dataon.getString("municipality");
                txDistrito.setText(distrito);


                String local = dataon.getJSONObject("address").getString("thoroughfare");
                txLocal.setText(local);

                String strdata = dataon.getString("horario1");
                txData.setText(strdata);
                if (dataon.getString("type").compareTo("recolha_movel")==0)
                {

                    llatype.setVisibility(View.VISIBLE);


                    if (dataon.getString("access").compareTo("P")==0)
                   {
                    txview.setText("Público");
                    imgview.setImageResource(R.drawable.acesso_aberto);
                   }
                   else
                   {
                       txview.setText("Restrito");
                       imgview.setImageResource(R.drawable.acesso_fechado);
                   }
                }
                else
                    llatype.setVisibility(View.INVISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rowView;
        }

    }
}

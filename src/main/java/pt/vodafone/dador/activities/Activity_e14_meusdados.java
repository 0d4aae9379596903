/*
 * Runs the donor profile screen: it loads the lookup lists, the user's profile, a blood-reserve
 * message and a profile question, lets the user edit them, and sends the result back. onCreate
 * sends five requests and stores each request id in requestIds under a kPedidos key.
 * receivedResponse matches each reply's id to the right filler method. Replies can arrive in any
 * order, so the district, blood-type and profile fillers all call updateSpinners. That method
 * skips any spinner that holds no real items yet. The date buttons write into mDatas, and submit
 * turns the form's names back into ids through the lookup maps before posting the update, whose
 * reply goes to responseProfile.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;
import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;
import pt.vodafone.dador.communication.CommSettings;

/**
 * Depends on Activity_Commuter for sendRequest, requestIds, showAlert and changeActivity. Every
 * reply comes back through the receivedResponse override below.
 */
public class Activity_e14_meusdados extends Activity_Commuter {

    /**
     * The listener invokeDate hands to the picker. The picker gives a zero-based month and mDatas
     * keeps one-based months, so it adds 1. For example, picking April stores 4, and invokeDate
     * subtracts 1 again to reopen the picker on April.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerDialog =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mDatas[mDatechoosen][0] = year;
                    mDatas[mDatechoosen][1] = monthOfYear+1;
                    mDatas[mDatechoosen][2] = dayOfMonth;
                // Refreshes only the button of the date being edited, chosen by mDatechoosen.
                updateDisplayDatas(mDatechoosen);
                }
            };

    // Stores the month as given by the picker (zero-based)
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mDatas[mDatechoosen][0] = year;
                    mDatas[mDatechoosen][1] = monthOfYear;
                    mDatas[mDatechoosen][2] = dayOfMonth;
                updateDisplayDatas(mDatechoosen);
                }
            };


    /**
     * Keys for requestIds, one per kind of request this screen sends.
     */
    enum kPedidos {BLOODTYPE,PROFILEDATA,PROFILEUP,DISTRICTS,RESERVES,QUESTION};
    /**
     * Municipality tid mapped to a pair of its name and its district tid, with the district tid
     * kept as text.
     */
    HashMap<Integer,NameValuePair> mHmMunicipalities;
    /**
     * District tid mapped to district name.
     */
    HashMap<Integer,String> mHmDistricts;
    /**
     * The reverse direction: blood-type name mapped to its tid, because submit looks it up from
     * the spinner text.
     */
    HashMap<String,String> mHmBlootypes;
    /**
     * Records the spinners whose selection updateSpinnerAux has set.
     */
    HashMap<Spinner,Boolean> mHmUpdatedSpinners;

    private int mYear;
    private int mMonth;
    private int mDay;
    
    /**
     * The last profile object received. updateSpinners, populateQuestions and the district
     * listeners read it to restore the saved selections.
     */
    JSONObject mUserData;

    int [][] mDatas;
    /**
     * 0 when the birth-date button is being edited, 1 for the last-donation button.
     */
    int mDatechoosen;
    
    public void onCreate(Bundle savedinstance){
        super.onCreate(savedinstance);
        mHmDistricts = new HashMap<Integer,String>();
        mHmMunicipalities = new HashMap<Integer,NameValuePair>();
        mHmBlootypes = new HashMap<String,String>();
        mHmUpdatedSpinners = new HashMap<Spinner, Boolean>();
        setTitle(R.string.e14_titulo);
        setContentView(R.layout.e14_dados);
        
        RequestR2D2 request = HandleRequests.getRequest("http://service.example/api/1.0/districts.json", CommSettings.METHOD_DISTRICTS);
        sendRequest(request); // send the request
        // The request is sent before its id is stored. receivedResponse skips a branch whose key
        // is still missing.
        requestIds.put(kPedidos.DISTRICTS, (int)request.getId());
        
        // Birth date and last donation date, each as year, month, day
        mDatas = new int[2][3];
        request = HandleRequests.getRequest("http://service.example/api/1.0/blood_types.json", CommSettings.METHOD_BLOOD);
        sendRequest(request);
        requestIds.put(kPedidos.BLOODTYPE, (int)request.getId());
        
        request = HandleRequests.getRequest("http://service.example/api/1.0/custom_user/profile.json", CommSettings.METHOD_PROFILE);
        sendRequest(request);
        requestIds.put(kPedidos.PROFILEDATA, (int)request.getId());
        
        request = HandleRequests.getRequest("http://service.example/api/1.0/dador/user_message_blood_type.json", CommSettings.METHOD_MSGBLOODTYPE);
        // For these two requests the id is stored before sending.
        requestIds.put(kPedidos.RESERVES, (int)request.getId());
        sendRequest(request);
        request = HandleRequests.getRequest("http://service.example/api/1.0/dador/question_profile.json", CommSettings.METHOD_QUESTPERFIL);
        requestIds.put(kPedidos.QUESTION, (int)request.getId());
        sendRequest(request);
    }
    
    /**
     * Opens the date picker for whichever date button was pressed. The birth-date button picks
     * index 0, and any other view picks 1. The picker starts from the stored one-based date
     * shifted to a zero-based month. For example, {1985, 4, 23} opens on 1985, month index 3, day
     * 23.
     */
    public void invokeDate(View v) {
        Button bt =  ((Button)findViewById(R.id.e14_btdnascimento));
        mDatechoosen = (bt==v)?0:1;
        int year = mDatas[mDatechoosen][0];
        int month = mDatas[mDatechoosen][1]-1;
        int day = mDatas[mDatechoosen][2];
        DatePickerDialog dd = new DatePickerDialog(this, mDateSetListenerDialog, year,month,day);
        dd.show();
    }

    /**
     * Fills the blood-type label, the reserve message and the reserve image from the first object
     * of the reply array.
     */
    private void fillReservesData(ResponseR2D2 response) {
        JSONObject jobj = null;
        try {
            jobj = response.getJSONArray().getJSONObject(0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // jobj stays null when the array is missing or empty, and then no view is changed.
        if (jobj!=null && response.getId()==requestIds.get(kPedidos.RESERVES)){    
            try {
                try {
                    String bloodType = jobj.getString("blood_type");
                    // A blank value or the text "null" counts as no blood type and hides the
                    // label.
                    if (bloodType.trim().isEmpty() || bloodType.compareTo("null")==0){
                        ((TextView) findViewById(R.id.e14_bloodtype)).setVisibility(View.INVISIBLE);
                    }else{
                        ((TextView) findViewById(R.id.e14_bloodtype)).setText(jobj.getString("blood_type"));
                    }
                    ((TextView)findViewById(R.id.e14_textreservas)).setText(jobj.getString("message"));
                    ImageView imgv = ((ImageView)findViewById(R.id.e14_imgreservas));
                    String state = jobj.getString("level_reserve");
                    if (state.trim().isEmpty()){
                        imgv.setVisibility(View.INVISIBLE);
                    }else{
                        // Only the exact strings "25", "50", "75" and "100" pick an image. Any
                        // other non-blank level leaves the image as the layout has it.
                        if (state.compareTo("25")==0){
                            imgv.setImageResource(R.drawable.reservas_gota_02dias);
                        }else
                            if (state.compareTo("50")==0){
                                imgv.setImageResource(R.drawable.reservas_gota_07dias);
                            }else
                                if (state.compareTo("75")==0){
                                    imgv.setImageResource(R.drawable.reservas_gota_15dias);
                                }else 
                                    if (state.compareTo("100")==0){
                                        imgv.setImageResource(R.drawable.reservas_gota_cheio);
                                    }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                
            }
        }
    }

    /**
     * Writes a date button's text as its trimmed label, then ": ", then year-month-day from
     * mDatas. Index 0 is the birth-date button and index 1 the last-donation button.
     */
    private void updateDisplayDatas(int datechoosen){
            int resBut  = (datechoosen==0)?R.id.e14_btdnascimento:R.id.e14_btprefData;
            Button btdata = ((Button)findViewById(resBut));
            String dataapurada = mDatas[datechoosen][0] + "-" + Util.dualDigit(mDatas[datechoosen][1]) + "-"
                    + Util.dualDigit(mDatas[datechoosen][2]);
            String texto = (datechoosen==0)?getString(R.string.e14_dnascimento):getString(R.string.e14_dultdoacao);
            // Trim the label text before appending the date
            if (texto.startsWith("Dat")){
                // Drops the first five and the last three characters. For example, a 20-character
                // label starting with "Dat" keeps characters 5 to 16. Such a label needs at least
                // 8 characters and any other label at least 3, or substring throws.
                texto = texto.substring(5,texto.length()-3);
            }else{
                texto = texto.substring(0,texto.length()-3);
            }
            btdata.setText(texto + ": " + dataapurada);
    }

    @Override
    public void receivedResponse(ResponseR2D2 response) {
        // Drops an array reply whose first element is the text "null" before any filler sees it.
        // If the array is empty, getString throws, the exception is printed, and dispatch still
        // goes ahead.
        super.receivedResponse(response);
        if (response != null){
            try {
                if (response.getResponseType()==ResponseR2D2.kJsonType.JSON_ARRAY && response.getJSONArray().getString(0).compareTo("null")==0){
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (requestIds==null){
                Log.e("Err","requests null:"+ response.getMessage());
            }
            
            // Each branch checks containsKey first, so a reply is never matched against a kind of
            // request not yet sent. PROFILEUP, for example, exists only after submit has run. A
            // reply whose id matches no key is ignored.
            if (requestIds.containsKey(kPedidos.DISTRICTS) && response.getId()== requestIds.get(kPedidos.DISTRICTS)){
                fillDistrictsMunicipalities(response);
            }else if (requestIds.containsKey(kPedidos.BLOODTYPE) && response.getId()== requestIds.get(kPedidos.BLOODTYPE)){
                fillBloodTypes(response);
            }else if (requestIds.containsKey(kPedidos.PROFILEDATA) && response.getId()== requestIds.get(kPedidos.PROFILEDATA)){
                fillFields(response);
            }else   if (requestIds.containsKey(kPedidos.PROFILEUP) && response.getId()== requestIds.get(kPedidos.PROFILEUP)){
                responseProfile(response);
            }else   if (requestIds.containsKey(kPedidos.RESERVES) && response.getId()== requestIds.get(kPedidos.RESERVES)){
                fillReservesData(response);
            }else if (requestIds.containsKey(kPedidos.QUESTION) && response.getId()== requestIds.get(kPedidos.QUESTION)){
                populateQuestions(response);
            }
        }
    }
    
    /**
     * A null response type means the update failed. An object reply means success. Any other reply
     * shows nothing.
     */
    private void responseProfile(ResponseR2D2 response) {
        if (response.getResponseType()==null){
            showAlert("Erro","Ocorreu um erro a comunicar com o servidor", null);
        }else if (response.getResponseType()==ResponseR2D2.kJsonType.JSON_OBJECT){
            JSONObject jsobj = response.getJSONObj();
            if (jsobj!=null){
                showAlert("Operação concluída","Os seus dados de perfil foram guardados com sucesso",null);
            }
        }
    }

    /**
     * A null type shows a read error. An array reply carries a server message in its first
     * element. Only an object reply is treated as profile data.
     */
    private void fillFields(ResponseR2D2 response) {
        if (response.getResponseType()==null){
            showAlert("Erro","Ocorreu um erro ao ler os dados do perfil", null);
        }else if (response.getResponseType()==ResponseR2D2.kJsonType.JSON_ARRAY){
            try {
                showAlert("Mensagem",response.getJSONArray().getString(0), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            Log.i("PROFILE_INFO",response.getMessage());
            JSONObject jobjuser = response.getJSONObj();
            // Stored before the fields are read, so the spinners and question can still use it
            // even if a later getString throws.
            mUserData = jobjuser;
            // A missing key throws at that point and silently stops everything after it, including
            // the dates and spinners.
            try {
                ((EditText)findViewById(R.id.e14_etnome)).setText(jobjuser.getString("first_name"));
                ((EditText)findViewById(R.id.e14_etapelido)).setText(jobjuser.getString("last_name"));
                ((EditText)findViewById(R.id.e14_etcc)).setText(jobjuser.getString("cc_number"));
                EditText edtx = ((EditText)findViewById(R.id.e14_etndador));
                TextView txDador = ((TextView)findViewById(R.id.e14_txndador));
                String nrDador = jobjuser.getString("donator_id");
                // A blank donor number hides both the field and its caption.
                edtx.setVisibility(nrDador.trim().isEmpty()?View.GONE:View.VISIBLE);
                txDador.setVisibility(nrDador.trim().isEmpty()?View.GONE:View.VISIBLE);
                edtx.setText(nrDador);
                ((EditText)findViewById(R.id.e14_ettelemovel)).setText(jobjuser.getString("mobile_number"));
                ((Spinner)findViewById(R.id.e14_spSexo)).setSelection((jobjuser.getString("gender").compareTo("m")==0)?0:1);
                // Dates arrive as year-month-day text. For example, "1985-04-23" splits into three
                // parts and stores {1985, 4, 23}, with the month one-based.
                String [] datanascimento = jobjuser.getString("birthdate").split("-");
                String [] ultdoacao = jobjuser.getString("most_recent_donation").split("-");
                // a date never given comes empty and leaves its zeros
                if (datanascimento.length == 3) {
                    mDatas[0][0] = Integer.valueOf(datanascimento[0]);
                    mDatas[0][1] = Integer.valueOf(datanascimento[1]);
                    mDatas[0][2] = Integer.valueOf(datanascimento[2]); 
                }
                if (ultdoacao.length == 3) {
                    mDatas[1][0] = Integer.valueOf(ultdoacao[0]); 
                    mDatas[1][1] = Integer.valueOf(ultdoacao[1]); 
                    mDatas[1][2] = Integer.valueOf(ultdoacao[2]); 
                }
                updateDisplayDatas(0);
                updateDisplayDatas(1);
                updateSpinners();
            } catch (JSONException e) {
                
            }
        }
    }
    
    /**
     * Reapplies every saved name-based selection from mUserData. Fillers call it after each list
     * arrives, and calls made before the lists exist do nothing. A missing key stops the remaining
     * spinners silently.
     */
    private void updateSpinners() {
        try {
            if (mUserData!=null){
                String nameMunicipality = mUserData.getJSONObject("municipality").getString("name");
                String nameDistrict = mUserData.getJSONObject("district").getString("name");
                String idDistrictEsc=mUserData.getJSONObject("district").getString("tid");
                String nameMunicipalityPref = mUserData.getJSONObject("municipality_prefered").getString("name");
                String nameDistrictPref = mUserData.getJSONObject("district_prefered").getString("name");
                String bloodtype = mUserData.getJSONObject("blood_type").getString("name");
                String resposta = mUserData.getString("pergunta_dador");
                
                
                
                // District selections go first. The municipality spinners only get items from
                // populateSpinnerConcelhos, which the district listeners call.
                Spinner spDistrict = ((Spinner)findViewById(R.id.e14_spDistrito));
                updateSpinnerAux(spDistrict, nameDistrict);
                Spinner spMunicipality = ((Spinner)findViewById(R.id.e14_spConcelho));
                updateSpinnerAux(spMunicipality, nameMunicipality);
    
    
                Spinner spPrefDistrict = ((Spinner)findViewById(R.id.e14_spprefDistrito));
                updateSpinnerAux(spPrefDistrict, nameDistrictPref);
                Spinner spprefMunicipality = ((Spinner)findViewById(R.id.e14_spprefConcelho));
                updateSpinnerAux(spprefMunicipality, nameMunicipalityPref);
    
                Spinner spBloodtype = ((Spinner)findViewById(R.id.e14_spbloodt));
                Spinner spRespostas = ((Spinner)findViewById(R.id.e14_sp_respostas));
                updateSpinnerAux(spBloodtype, bloodtype);
                updateSpinnerAux(spRespostas, resposta);
            }
        } catch (JSONException e) {
            
        }
    }

    /**
     * Selects the adapter item whose text equals name exactly. All adapters here are
     * ArrayAdapter<String>, which makes the cast below hold.
     */
    private void updateSpinnerAux(Spinner sp,String name) {
        SpinnerAdapter spa = sp.getAdapter();
        Log.i("SPINNERDAD","Updating spinner: "+name);
        
        // A count of 1 or less means only the placeholder is loaded, so the call waits for a later
        // caller to reapply the name.
        if (spa==null || spa.getCount()<=1 || name == null){
            return;
        }
        
        for (int i = 0 ; i < spa.getCount() ; i++){
            // The loop does not stop at the first match, so if names repeat, the last equal item
            // ends up selected.
            if (((String)spa.getItem(i)).compareTo(name)==0){
                sp.setSelection(i);
                mHmUpdatedSpinners.put(sp, true);
            }
        }
        
    }

    /**
     * Builds the name-to-tid map from the array reply and fills the blood-type spinner. Any other
     * reply type shows an error alert.
     */
    private void fillBloodTypes(ResponseR2D2 response) {
        if (response.getResponseType()==ResponseR2D2.kJsonType.JSON_ARRAY){
            JSONArray jsar = response.getJSONArray();
            for (int i = 0 ; i < jsar.length();i++){
                try {
                    JSONObject jobj = jsar.getJSONObject(i);
                    String name = jobj.getString("name");
                    String tid = jobj.getString("tid");
                    // If two entries share a name, the later tid replaces the earlier one.
                    mHmBlootypes.put(name, tid);
                } catch (JSONException e) {
                    
                }
            }
            Spinner bloodt = ((Spinner)findViewById(R.id.e14_spbloodt));
            ArrayList<String> arBtypes = new ArrayList<String>(mHmBlootypes.keySet());
            Collections.sort(arBtypes);
            // Added after sorting so it stays at position 0. It is not a map key, so submit gets a
            // null tid when it is still selected.
            arBtypes.add(0,"Tipo de Sangue");
            ArrayAdapter<String> adt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arBtypes);
            bloodt.setAdapter(adt);
            updateSpinners();
        }else{
            showAlert("Erro", "Ocorreu um erro no pedido de tipos de sangue ao servidor ", null);        
        }
    }

    /**
     * Splits the array reply into districts and municipalities by their "type" field. It then
     * fills both district spinners and gives each one a listener that rebuilds its own
     * municipality spinner. Entries of any other type are ignored.
     */
    private void fillDistrictsMunicipalities(ResponseR2D2 response) {
        
        if (response.getResponseType()==ResponseR2D2.kJsonType.JSON_ARRAY){
            JSONArray jsar = response.getJSONArray();
            
            for (int i = 0 ; i < jsar.length() ; i++){
                try {
                    JSONObject jsobj = jsar.getJSONObject(i);
                    if (jsobj.getString("type").compareTo("district")==0){
                        mHmDistricts.put(Integer.valueOf(jsobj.getString("tid")), jsobj.getString("name"));
                    }else if (jsobj.getString("type").compareTo("municipality")==0){
                        // The district tid is kept as text here, and populateSpinnerConcelhos and
                        // idsSelected parse it back.
                        mHmMunicipalities.put(Integer.valueOf(jsobj.getString("tid")), new BasicNameValuePair(jsobj.getString("name"), jsobj.getString("district")));
                    }
                } catch (JSONException e) {
                    
                }
            }
            Spinner spn = ((Spinner)findViewById(R.id.e14_spDistrito));
            Spinner spnpref = ((Spinner)findViewById(R.id.e14_spprefDistrito));
            ArrayList<String> arName = new ArrayList<String>();
            for (String nv : mHmDistricts.values()){
                arName.add(nv);
            }
            Collections.sort(arName);
            arName.add(0,"Distrito");
            ArrayAdapter<String> adt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arName);
            spn.setAdapter(adt);
            // Both district spinners share one adapter and so show the same list.
            spnpref.setAdapter(adt);
            spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                public void onItemSelected(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                    // Finds the selected name's tid by scanning the district map. The "Distrito"
                    // placeholder matches nothing and leaves 0, so the municipality list is left
                    // as it was.
                    int districtid = 0;
                    for (java.util.Map.Entry<Integer, String> mapEntry : mHmDistricts.entrySet()){
                        String choosen =(String) arg0.getAdapter().getItem(arg2);
                        if (choosen.compareTo(mapEntry.getValue())==0){
                            districtid = mapEntry.getKey();
                            break;
                        }
                    }
                    // Once the list is rebuilt and a profile is loaded, reselects the user's saved
                    // municipality.
                    if (populateSpinnerConcelhos(R.id.e14_spConcelho,districtid) && mUserData!=null){
                        try {
                            String mun = mUserData.getJSONObject("municipality").getString("name");
                            updateSpinnerAux(((Spinner)findViewById(R.id.e14_spConcelho)), mun);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                
                }
                
        
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Same as the listener above, but for the preferred district, the preferred
            // municipality spinner and the "municipality_prefered" key.
            spnpref.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                    int districtid = 0;
                    for (java.util.Map.Entry<Integer, String> mapEntry : mHmDistricts.entrySet()){
                        String choosen =(String) arg0.getAdapter().getItem(arg2);
                        if (choosen.compareTo(mapEntry.getValue())==0){
                            districtid = mapEntry.getKey();
                            break;
                        }
                    }
                    if (populateSpinnerConcelhos(R.id.e14_spprefConcelho,districtid) && mUserData!=null){
                        try {
                            String mun = mUserData.getJSONObject("municipality_prefered").getString("name");
                            updateSpinnerAux(((Spinner)findViewById(R.id.e14_spprefConcelho)), mun);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                
                }
            });
            // Catches the case where the profile arrived before the districts did.
            updateSpinners();
        }
    }

    /**
     * Fills the given spinner with the sorted names of the municipalities whose district tid
     * equals district, headed by a "Concelho" placeholder. It returns true only when a district
     * was given and a profile is loaded.
     */
    private boolean populateSpinnerConcelhos(int idspinner,int district) {
        if (district!=0){
            ArrayList<String> arName = new ArrayList<String>();
            for (Map.Entry<Integer, NameValuePair> nv : mHmMunicipalities.entrySet()){
                // The Integer is unboxed here, so the tids are compared by value.
                if ((Integer.valueOf(nv.getValue().getValue()) == district)){
                    arName.add(nv.getValue().getName());
                }
            }
            Collections.sort(arName);
            arName.add(0,"Concelho");
            ArrayAdapter<String> adtconcelhos = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arName);
            Spinner spn2 = ((Spinner)findViewById(idspinner));
            spn2.setAdapter(adtconcelhos);
            // The list is already rebuilt at this point. Returning false only tells the caller
            // that no saved municipality can be restored.
            if (mUserData == null)
                return false;

            try {
                updateSpinnerAux(spn2 , (idspinner == R.id.e14_spConcelho)?mUserData.getJSONObject("municipality").getString("name"):mUserData.getJSONObject("municipality_prefered").getString("name"));
            } catch (JSONException e) {
            }
            return true;
        }
        return false;
    }


    /**
     * Shows the question text and fills the answer spinner from the object reply's "respostas". It
     * then selects the saved answer from the profile.
     */
    private void populateQuestions(ResponseR2D2 response) {
        Spinner spquest = ((Spinner)findViewById(R.id.e14_sp_respostas));
        TextView txPerg = ((TextView)findViewById(R.id.e14_txQuestao));
        JSONObject jobj = response.getJSONObj();
        
        try {
            ArrayList<String> arResp = new ArrayList<String>();
            txPerg.setText(jobj.getString("pergunta"));
            JSONArray jar =  jobj.getJSONArray("respostas");
            for (int i = 0 ; i < jar.length(); i++){
                arResp.add(jar.getJSONObject(i).getString("resposta"));
            }            
            ArrayAdapter<String> adt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arResp);
            spquest.setAdapter(adt);
            // This needs mUserData. If the profile has not loaded, or any key is missing, the
            // exception is caught and printed, and the answers stay listed with no saved choice
            // selected.
            String resp = mUserData.getString("pergunta_dador");
            // submit stores the answer through JSONObject.quote, so the surrounding quotes are
            // stripped to match the plain list text. For example, "\"A\"" becomes "A".
            if (resp.startsWith("\"")){
                resp = resp.substring(1,resp.length()-1);
            }
            updateSpinnerAux(spquest, resp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the form, converts names into the server's ids, and posts the profile wrapped as
     * "user_profile". The reply goes to responseProfile.
     */
    public void submit(View v){
        String nome= ((EditText)findViewById(R.id.e14_etnome)).getEditableText().toString();
        String apelido= ((EditText)findViewById(R.id.e14_etapelido)).getEditableText().toString();
        String ccidadao= ((EditText)findViewById(R.id.e14_etcc)).getEditableText().toString();
        String ndador= ((EditText)findViewById(R.id.e14_etndador)).getEditableText().toString();
        String telemovel= ((EditText)findViewById(R.id.e14_ettelemovel)).getEditableText().toString();
        String sexo= ((Spinner)findViewById(R.id.e14_spSexo)).getSelectedItem().toString();
        String gender;
        if (sexo.compareTo("Masculino")==0){
            gender = "m";
        }else{
            gender = "f";
        }
        // Dates go back in the same year-month-day form that fillFields parses, built from the
        // one-based months in mDatas.
        String dataNascimento = mDatas[0][0] + "-" + Util.dualDigit(mDatas[0][1]) + "-"
                + Util.dualDigit(mDatas[0][2]);
        
        String dataUltDoacao = mDatas[1][0] + "-" + Util.dualDigit(mDatas[1][1]) + "-"
                + Util.dualDigit(mDatas[1][2]);
        
        // String.valueOf turns an empty selection into "null" text instead of throwing.
        // JSONObject.quote then wraps the answer in double quotes and escapes it.
        String questao= JSONObject.quote(String.valueOf(((Spinner)findViewById(R.id.e14_sp_respostas)).getSelectedItem()));
        // Looks up the tid by the selected name. With the placeholder selected this gives null,
        // and org.json's put with a null value leaves the "blood_type" key out.
        String btype = mHmBlootypes.get(((Spinner)findViewById(R.id.e14_spbloodt)).getSelectedItem());
        
        // Each call returns {municipality tid, district tid}. The district ids sent come from the
        // chosen municipality, not from the district spinners.
        int [] idsRes = idsSelected(R.id.e14_spConcelho);
        int [] idsPrefs = idsSelected(R.id.e14_spprefConcelho);
        
        int idConcelhoEsc = idsRes[0];
        int idDistritoEsc = idsRes[1];
        int idConcelhoPref = idsPrefs[0];
        int idDistritoPref = idsPrefs[1];
        
        Log.i("DATASEND","perfil a enviar");
        JSONObject jobj = new JSONObject();
        JSONObject jobjsend = new JSONObject();
        try {
            jobj.put("first_name", nome);
            jobj.put("last_name", apelido);
            jobj.put("gender", gender);
            jobj.put("cc", ccidadao);
            jobj.put("mobile_number", telemovel);
            jobj.put("most_recent_donation_date", dataUltDoacao);
            jobj.put("birthdate", dataNascimento);
            jobj.put("blood_type", btype);
            jobj.put("district", idDistritoEsc);
            jobj.put("municipality", idConcelhoEsc);
            jobj.put("district_prefered", idDistritoPref);
            jobj.put("municipality_prefered", idConcelhoPref);
            jobj.put("pergunta_dador", questao);
            jobj.put("donator_id", ndador);
            // A JSONException while building the object is swallowed, and whatever was put so far
            // is still sent.
            jobjsend.put("user_profile", jobj);
        } catch (JSONException e) {
            
        }
        Log.i("SENDPROFILE","perfil enviado");
        RequestR2D2 request = HandleRequests.getRequest("http://service.example/api/1.0/custom_user/profile_update.json", CommSettings.METHOD_PROFILEUPD);
        request.setJson(jobjsend);
        sendRequest(request);
        // Stored after sending, and replaced on each submit, so only the latest update's reply is
        // routed to responseProfile.
        requestIds.put(kPedidos.PROFILEUP, (int)request.getId());
    }

    /**
     * Matches the spinner's selected text against municipality names. For example, a municipality
     * stored under tid 12 with district "3" gives {12, 3}. The "Concelho" placeholder, or a name
     * that is not found, gives {0, 0}.
     */
    private int[] idsSelected(int spinnerId) {
        Spinner concelho = ((Spinner)findViewById(spinnerId));
        int posSelected = concelho.getSelectedItemPosition();
        String objconcelho = String.valueOf(concelho.getItemAtPosition(posSelected));
        Integer tid, tidDistrict;
        tid = tidDistrict = 0;
        for (java.util.Map.Entry<Integer, NameValuePair> mapEntry : mHmMunicipalities.entrySet()){
            if (mapEntry.getValue().getName().compareTo(objconcelho)==0){
                tidDistrict = Integer.valueOf(mapEntry.getValue().getValue());
                tid = mapEntry.getKey();
                break;
            }
        }
        return new int [] {tid,tidDistrict};
    }

    
    /**
     * Opens the questionnaire screen with no extras.
     */
    public void gotoQuestionario(View v){
        changeActivity(Activity_e55_Questionario.class,null);
    }

    /**
     * Opens the story screen with no extras.
     */
    public void gotoStory(View v){
        changeActivity(Activity_estory.class,null);
    }
}

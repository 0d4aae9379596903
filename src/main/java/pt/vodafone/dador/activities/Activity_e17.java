/*
 * Lists article titles from the server and opens the detail screen for the tapped one. onCreate
 * sends the article request, and receivedResponse turns each JSON entry into an nid/title pair in
 * mValues and feeds the titles to the list. Because of this, list row i matches mValues entry i,
 * and onItemClick uses that match to pass the node id on.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e17 extends Activity_Commuter implements AdapterView.OnItemClickListener { 
	ListView mListArtigos;
	/**
	 * Each pair holds the article nid as name and its title as value, in list-row order.
	 */
	ArrayList<NameValuePair> mValues;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e17_artigos);
		setTitle(R.string.e17_titulo);
		mValues = new ArrayList<NameValuePair>();
		mListArtigos=(ListView) findViewById(R.id.e17_list);
		mListArtigos.setOnItemClickListener(this);
		
		RequestR2D2 request = HandleRequests.getRequest("http://bloodapp.example/api/1.0/article.json",CommSettings.METHOD_ARTICLES);
		sendRequest(request); // efectua o pedido de artigos
		
		
	}

	@Override
	public void receivedResponse(ResponseR2D2 response) {
		super.receivedResponse(response);		
		// Any JSON array reply is taken as the article list; no request id is checked.
		if (response.getResponseType()==ResponseR2D2.kJsonType.JSON_ARRAY){
			JSONArray jsobjects = response.getJSONArray();
			for (int i=0;i<jsobjects.length();i++){
				try {
					JSONObject jsArticle = jsobjects.getJSONObject(i);
					String nid = jsArticle.getString("nid");
					String title = jsArticle.getString("title");
					
					// Added only after both fields are read, so an entry missing nid or title adds
					// nothing and rows stay aligned with mValues.
					mValues.add(
							new BasicNameValuePair(nid,title)
					);
				} catch (JSONException e) {
				}
			}
			String[] titles = new String[mValues.size()];
			for (int i=0; i<mValues.size(); i++) {				
				titles[i]=mValues.get(i).getValue();
			}
			ArrayAdapter<String> articles = new ArrayAdapter<String>(this,R.layout.e17_rowarticles,R.id.e17_tv_text1,titles);
			mListArtigos.setAdapter(articles);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NameValuePair article = mValues.get(position);
		HashMap<String,String> params=new HashMap<String, String>();
		// The detail screen receives the article nid under the key nodeid.
		params.put("nodeid",article.getName());
		changeActivity(Activity_e51_detalheartigo.class,params);
		super.callgameActions(1);
	}
}

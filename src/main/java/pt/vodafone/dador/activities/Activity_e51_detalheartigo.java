/*
 * Loads one article by the node id in the intent extras, shows its title and mobile text, and
 * prepares a share message. It also downloads the article image in the background and adds it
 * under the text. onCreate sends the request only when extras exist. receivedResponse acts on any
 * JSON-object reply without comparing request ids. DownloadImageTask fetches the image off the
 * main thread, and its onPostExecute calls createImage on the UI thread to append an ImageView to
 * the description layout.
 */
package pt.vodafone.dador.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.R;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e51_detalheartigo extends Activity_Commuter {
	
	LinearLayout ll = null;
	String mNid = "";
	JSONObject detalheArtigo=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);        
		setOpenedActivity( 0 );
		setContentView(R.layout.e51_detalheartigo);
		setTitle(R.string.e51_titulo);      
		// Kept in a field so receivedResponse can append the text view to it.
		ll = (LinearLayout)findViewById(R.id.e51_llDescricao);

		// Get data (node id)
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
			String stnid = extras.getString("nodeid");
			// Request information and subscribe to the answer
			RequestR2D2 request = HandleRequests.getRequest("http://dador.pt/api/1.0/article/" + stnid + ".json", 
															CommSettings.METHOD_DETARTICLES);
	    	sendRequest(request);
		}
	}
	
	@Override
	public void receivedResponse(ResponseR2D2 response){
		super.receivedResponse(response);
		// There is no id check, so any JSON-object reply is treated as this article.
		if(response.getResponseType() == ResponseR2D2.kJsonType.JSON_OBJECT){
		// Get the data
			try{
				JSONObject jobj = response.getJSONObj();
				String titulo = jobj.getString("title");
				String txtmobile = jobj.getString("texto_mobile"); 
				String pathImage = jobj.getJSONObject("image").getString("path");
		
				//share facebook
				String pathLink = jobj.getString("node_path") + mDadorAplication.getShareToken("Artigo");
				// Keeps text up to and including the first period: "Doar sangue. Salva vidas."
				// becomes "Doar sangue...." With no period, indexOf gives -1, the substring is
				// empty, and the message is just "...".
				String txtpartilha = txtmobile.substring(0, txtmobile.indexOf(".")+1) + "...";
				mFacebook.setShareMessages(	"Dador.pt", 
											titulo, 
	    			          			    txtpartilha,
	    			          			    pathLink,
	    			          			    null);
				// A null bitmap is passed above, and a fixed picture path is set here instead.
				mFacebook.setPictureLink("dador.pt/sites/all/themes/dador/images/facebook_post/partilha_artigos.png");
				
				// Set data
				TextView tvfill = (TextView) findViewById(R.id.e51_tvtitle);
				tvfill.setText(titulo);
		
				TextView tvfill1 = new TextView(this);
				tvfill1.setText(txtmobile);
				ll.addView(tvfill1);
		
				// Load description image
				if (!pathImage.trim().isEmpty()){
					// A new task object is made on each call, since an AsyncTask instance can
					// execute only once.
					new DownloadImageTask().execute(pathImage);
				}
			} catch (JSONException e) { }
		}
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        Bitmap bmImage;
        String uriImage;

        public DownloadImageTask() {
        }

        protected Bitmap doInBackground(String... uri) {
            uriImage = uri[0];
            Bitmap mIcon11 = null;
            try {
                // Runs on the worker thread; any failure is logged and null is returned.
                InputStream in = new java.net.URL(uriImage).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the UI thread, so adding views is allowed here; a null result
			// still adds an empty ImageView.
			createImage(result);
        	bmImage = result;
        }
    }
	   
	private void createImage(Bitmap image) {

	    // Looks up the same layout the field ll already holds.
	    LinearLayout ll = (LinearLayout)findViewById(R.id.e51_llDescricao);

        ImageView imgv = new ImageView(this);
        imgv.setImageBitmap(image);
        ll.addView(imgv);
	}
}

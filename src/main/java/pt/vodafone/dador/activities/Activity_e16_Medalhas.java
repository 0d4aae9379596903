/*
 * Shows the user's game medals as a two-column grid of tiles. refreshMedalhas clears the table and
 * asks for the medal list. receivedResponse walks the returned JSON array and builds each tile
 * either from a cached image file or, when the file is absent, from a background download that
 * caches the image afterwards. Tiles collect in mMedalhas, and spreadTableRows places them in rows
 * and closes the progress dialog only when their count reaches mMedalsTotal. Tapping a tile sends
 * its faded image and JSON to the detail screen, and a logout menu item clears the session and
 * sends a request whose answer finishes this screen.
 */
package pt.vodafone.dador.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.RequestR2D2;
import net.bravano.r2std2oid.ResponseR2D2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.Dador_Application;
import pt.vodafone.dador.R;
import pt.vodafone.dador.Util;
import pt.vodafone.dador.communication.CommSettings;

public class Activity_e16_Medalhas extends Activity_Commuter { 
	/**
	 * One dialog shared by all downloads of a load; it is closed in spreadTableRows, onPostExecute
	 * or onDestroy.
	 */
	ProgressDialog pdialog;
	/**
	 * Tiles built so far for the current load; refreshMedalhas replaces the list, and its size is
	 * compared with mMedalsTotal after each tile.
	 */
	ArrayList<LinearLayout> mMedalhas=null;
	/**
	 * Medal objects of the current load; onPostExecute looks a download's object up here to decide
	 * whether it still needs a tile.
	 */
	ArrayList<JSONObject> mJsMedalhas = null;
	/**
	 * Count of medals in the last list reply; with an empty list no tile is made, so
	 * spreadTableRows never runs.
	 */
	int mMedalsTotal=0;
	/**
	 * Id of the logout menu item, matched in onMenuItemSelected.
	 */
	static final int SAIR=16;
	/**
	 * Keys under which request ids are stored in requestIds, so matchId can route each response.
	 */
	enum kMessageMedalhas {
		KLOGOUT,KMEDALHAS
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e16_medalhas);
		refreshMedalhas();
	}
	private void refreshMedalhas() {
		TableLayout tl = (TableLayout)findViewById(R.id.e16_tlStart);
		tl.removeAllViews();
		mMedalhas = new ArrayList<LinearLayout>();
		mJsMedalhas = new ArrayList<JSONObject>();
	
		
		RequestR2D2 request = HandleRequests.getRequest("http://bloodapp.example/api/1.0/jogo/medalhas.json",CommSettings.METHOD_JOGO);
		request.addParValue("destino", "app_mobile");
		// Sends the logged UID, or 0 when getLoggedUID reports -1; for example UID 42 is sent as
		// "42" and -1 as "0".
		request.addParValue("uid", String.valueOf(((Dador_Application)getApplication()).getLoggedUID()!=-1 ? ((Dador_Application)getApplication()).getLoggedUID() :0));
		requestIds.put(kMessageMedalhas.KMEDALHAS, (int) request.getId());
		sendRequest(request);
	
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs again right after onCreate and on each return to the screen, so every time a fresh
		// list request goes out and both lists start empty.
		refreshMedalhas();
		
	}
	@Override
	public void receivedResponse(ResponseR2D2 response) {
		super.receivedResponse(response);
		if (matchId(kMessageMedalhas.KLOGOUT, response)) { // logout
			if (response.getResponseType() == ResponseR2D2.kJsonType.JSON_ARRAY 
				&& response.getJSONArray()!=null){
				changeActivity(Activity_e2_Inicio.class, null);				
			}
			// Finishes whether or not the reply was an array; the start screen is opened only for
			// a JSON array.
			finish();
		} else if (matchId(kMessageMedalhas.KMEDALHAS,response)){
			if (response.getResponseType()==ResponseR2D2.kJsonType.JSON_ARRAY){
				JSONArray jsarMedals = response.getJSONArray();
				// Set before the loop so that createMedal can tell, after each tile, when the last
				// one has arrived.
				mMedalsTotal = jsarMedals.length();
				setProgressBarIndeterminateVisibility(true);
				for(int i=0;i<jsarMedals.length();i++){
					JSONObject jobj = null;
					try {
						jobj = jsarMedals.getJSONObject(i);
						mJsMedalhas.add(jobj);
						String path=jobj.getJSONObject("imagens").getJSONObject("web_media").getString("path");
						String nameFile = Util.getFileName(path);
						// The cache key is Util.getFileName of the image path; with no such file,
						// the image is downloaded instead of read.
						if (!Util.fileExists(this, nameFile)){
							// Opens at most one dialog, even when several medals need a download.
							if (pdialog==null || !pdialog.isShowing())
								pdialog = ProgressDialog.show(this, "Informação","A obter medalha...");
							Log.i("MEDAL","Iniciando descarga de medalha");
							// Runs asynchronously, so this tile is added later in onPostExecute
							// and the tile order can differ from the array order.
							new DownloadImageTask(this).execute(jobj);
						} else {
							try {
								Bitmap bm=Util.getImage(this, nameFile);
								createMedal(bm,jobj);
							} catch (IOException e) {
								e.printStackTrace();
								// An unreadable cached file still yields a tile, without an image,
								// so the count can still reach mMedalsTotal.
								createMedal(null,jobj);
							}
							
						}
					} catch (JSONException e) {
						// a medal without its image path is shown without an image
						if (jobj != null)
							createMedal(null,jobj);
					}
					
				}
			}
		}
		
	}
	private void createMedal(Bitmap bm,final JSONObject jsobj){
		setProgressBarVisibility(true);
		int percentmedal=0;
		String title="";
		Log.i("MEDAL","Criando medalha");
		try {
			// optInt yields 0 for a missing value; a missing title makes getString throw, and the
			// title stays "".
			percentmedal=jsobj.optInt("percent_done");
			title = jsobj.getString("title");
		} catch (JSONException e1) {
		}
		
		// The last argument is 100 minus the completion, so a medal at 30% passes 70 and one at
		// 100% passes 0.
		final Bitmap bmcut=Util.getAlphaImage(bm, true, 70, 100, 100-percentmedal);
		LinearLayout medalha = getLayoutMedalha(bmcut,percentmedal+"%",title);
		medalha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same faded bitmap as the tile, captured as final.
				showDetail(bmcut,jsobj);
			}
		});
		mMedalhas.add(medalha);
		// Layout waits for the last tile, because asynchronous downloads may finish after the
		// cached tiles.
		if (mMedalhas.size()==mMedalsTotal)
			spreadTableRows();
		setProgressBarVisibility(false);
	}
	private void showDetail(Bitmap bmcutted,JSONObject jobj) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (bmcutted != null) // no image when its download failed
			bmcutted.compress(Bitmap.CompressFormat.PNG, 100, stream);
		// Empty when there is no bitmap, so the detail screen then gets a zero-length picture
		// extra.
		byte[] byteArray = stream.toByteArray();
		Intent intent = new Intent(this,Activity_e50_detalheMedalha.class);
		intent.putExtra("picture", byteArray);
		// The medal is passed on as its JSON text.
		intent.putExtra("jsonobj", jobj.toString());
		changeActivity(intent);
	}
	private void spreadTableRows() {
		if (pdialog!=null && pdialog.isShowing())
			pdialog.dismiss();
		Log.i("MEDAL","espalhando medalhas");
		TableLayout tl = (TableLayout)findViewById(R.id.e16_tlStart);
		ArrayList<LinearLayout> lines = new ArrayList<LinearLayout>();
		for(int i=0;i<mMedalhas.size();i++)
		{			
			if (i<mMedalhas.size()){
				LinearLayout ll1 = mMedalhas.get(i);
				// lines buffers at most two tiles; a row is flushed when it holds two, or one at
				// the last tile, so 5 tiles give rows of 2, 2 and 1.
				if (lines.isEmpty() || lines.size()<2)
					lines.add(ll1);
				if (lines.size()==2 || (lines.size()==1 && i==mMedalhas.size()-1)){
					TableRow tr=new TableRow(this);
					for (LinearLayout ll : lines){
						tr.addView(ll);
					}
					tl.addView(tr);
					lines.clear();
				}
				
				
			}
		}
		setSupportProgressBarIndeterminateVisibility(false);
	}
	public void gotoDados(View v){
		// -1 means no user is logged in, so the login screen opens instead of the user data.
		if (((Dador_Application)this.getApplication()).getLoggedUID()==-1)
			changeActivity(Activity_e56_login.class,null);
		else
			changeActivity(Activity_e14_meusdados.class,null);
	}
	public void gotoRanking(View v){
		changeActivity(Activity_e42_ranking.class,null);
	}
	
	private LinearLayout getLayoutMedalha(Bitmap image, String percent,String title){
		// Inflated with no parent because spreadTableRows later adds it to a TableRow.
		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.e16_medalhalayout,null);
		ImageView imgMedal = (ImageView) ll.findViewById(R.id.e16medal_img);
		TextView txPerc = (TextView) ll.findViewById(R.id.e16medal_tvperc);
		TextView txTitle = (TextView) ll.findViewById(R.id.e16medal_tvtitle);
		imgMedal.setImageBitmap(image);
		txPerc.setText(percent);
		txTitle.setText(title);
		return ll;
	}
	
	/**
	 * Fetches a medal image from its web_media path off the UI thread and gives null when the
	 * fetch or decode fails.
	 */
	private class DownloadImageTask extends AsyncTask<JSONObject, Void, Bitmap> {
		Bitmap bmImage;
		JSONObject jobj;
		Activity av;
		
		public DownloadImageTask(Activity av) {
	        this.av=av;
	    }

	    protected Bitmap doInBackground(JSONObject... json) {
	        // Stays empty if the path is missing; new URL then throws, the catch below handles it,
	        // and null is returned.
	        String urldisplay = "";
  	      jobj = json[0];
  	      try {
			urldisplay=jobj.getJSONObject("imagens").getJSONObject("web_media").getString("path");
  	      } catch (JSONException e) {
  	      }
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    /**
	     * Runs on the UI thread, so it may build the tile and touch the shared dialog.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	// a download of an earlier load only fills the cache
	    	if (mJsMedalhas.contains(jobj))
	    		createMedal(result,jobj);
	 	      try {
	 	    	  String path = jobj.getJSONObject("imagens").getJSONObject("web_media").getString("path");
	 	    	  String nameFile = Util.getFileName(path);
				// Saved under the same file name that receivedResponse checks, so later loads read
				// it from the cache.
				Util.saveBitmap(av,result,nameFile);
				pdialog.dismiss();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	 	      	 	      
	        bmImage = result;
	    }
	}
	@Override
	public void onDestroy() {
		// Closing the dialog here keeps it from outliving the activity's window.
		if (pdialog != null && pdialog.isShowing())
			pdialog.dismiss();
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The logout item appears only while a user is logged in.
		if (mDadorAplication.getLoggedUID()!=-1)menu.add(Menu.NONE, SAIR, Menu.NONE, "").setIcon(R.drawable.sair).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case SAIR:
			
			// The local session is cleared before the server logout request is sent.
			super.getDadorAplication().setLoggedFacebook(false);
			super.getDadorAplication().setLoggedUser(null);
			super.getDadorAplication().setLoginData("","");
			super.getDadorAplication().restoreSharedPreferences();
			RequestR2D2 request = HandleRequests.getRequest("http://bloodapp.example/api/1.0/user/logout.json",CommSettings.METHOD_LOGOUT);
			// Stored under KLOGOUT so receivedResponse recognises the reply and finishes the
			// screen.
			requestIds.put(kMessageMedalhas.KLOGOUT, (int) request.getId());
			sendRequest(request); // efectua o logout do utilizador com id logado
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}

/*
 * Shows the bundled terms and conditions page from the app's assets in a WebView, with JavaScript
 * on and single-column layout so the text reflows to the screen width.
 */
package pt.vodafone.dador.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import pt.vodafone.dador.R;

public class Activity_Termos extends Activity_Commuter {
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle bdl){
		super.onCreate(bdl);
		
		this.setTitle(R.string.etermos_titulo);
		this.setContentView(R.layout.etermos);
		WebView wv = (WebView)this.findViewById(R.id.eterm_webView);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.loadUrl("file:///android_asset/termoscondicoes.html");
		
	}
}

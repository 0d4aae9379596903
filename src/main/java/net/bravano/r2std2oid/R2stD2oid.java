/*
 * Sends one RequestR2D2 over HttpURLConnection and wraps its status and body in a ResponseR2D2. As
 * an AsyncTask it calls the observers' progress hook on the UI thread, sends only the first
 * request on a background thread, then hands the response to the observers. Tests call sendRequest
 * directly, which blocks. The session cookie is static, so every instance sends the last cookie
 * any request received.
 */
package net.bravano.r2std2oid;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class R2stD2oid extends AsyncTask<RequestR2D2, Void, ResponseR2D2> implements ICommunication {

	static String sCookie;
	HandleObservers mObservers = new HandleObservers();

	public void addObserver(RestObserver rObserver) {
		mObservers.addObserver(rObserver);
	}

	@Override
	protected void onPreExecute() {
		mObservers.progressObservers();
	}

	@Override
	protected ResponseR2D2 doInBackground(RequestR2D2... requests) {
		return sendRequest(requests[0]);
	}

	@Override
	protected void onPostExecute(ResponseR2D2 response) {
		mObservers.notifyObservers(response);
	}

	public ResponseR2D2 sendRequest(RequestR2D2 request) {
		try {
			// method 1 is GET, 0 is POST
			boolean get = request.mMethod == 1;
			String form = request.getForm();
			// Example: a/x.json with form n=1 becomes a/x.json?n=1 for GET; an empty form adds no
			// '?'.
			URL url = new URL(request.mUrl + (get && form.length() > 0 ? "?" + form : ""));
			// When the dador.server property is set, only the host changes, because getFile keeps
			// both path and query.
			String server = System.getProperty("dador.server");
			if (server != null)
				url = new URL(new URL(server), url.getFile());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			if (sCookie != null)
				con.setRequestProperty("Cookie", sCookie);
			if (!get) {
				con.setDoOutput(true);
				// Any set body, even one from setStringEntity, is labelled JSON; without one, the
				// form is posted.
				con.setRequestProperty("Content-Type", request.mEntity != null ? "application/json" : "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write((request.mEntity != null ? request.mEntity : form).getBytes("UTF-8"));
				out.close();
			}
			int code = con.getResponseCode();
			// Only the name=value part is kept: sid=abc; Path=/ becomes sid=abc.
			String cookie = con.getHeaderField("Set-Cookie");
			if (cookie != null)
				sCookie = cookie.split(";")[0];
			// At 400 and above the error stream is read; when it is null, the body stays empty.
			InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
			String body = "";
			if (in != null) {
				Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
				body = sc.hasNext() ? sc.next() : "";
				sc.close();
			}
			return new ResponseR2D2(request.mId, code, body);
		} catch (IOException e) {
			// Any IOException, such as a refused connection, gives code 405 with its matching
			// message.
			return new ResponseR2D2(request.mId, 405, ResponseR2D2.errorMessage(405));
		}
	}

	public RequestR2D2 convertToRequest(IDataOriginal dataoriginal) {
		return null;
	}
}

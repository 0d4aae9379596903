/*
 * Screen that lists server notifications with checkboxes and lets the user flag checked ones as
 * seen. onCreate requests the list; receivedResponse rebuilds the adapter when the list arrives
 * and requests it again after a flag response, so the screen refreshes after clearChecked.
 * mHashCheckbox links each row's checkbox to its notification id, filled as getView builds rows
 * and read by clearChecked.
 */
package pt.vodafone.dador.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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

public class Activity_NotList extends Activity_Commuter
{
	ArrayList<JSONObject> mListaNotificacoes;

	/**
	 * Filled by getView as rows are created and replaced on each new list, so it only refers to
	 * checkboxes of the current list.
	 */
	HashMap<CheckBox, String> mHashCheckbox = new HashMap<CheckBox, String>();

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setTitle(R.string.enotlist_titulo);
		setContentView(R.layout.e_notificationlist);
		fetchNotifications();
	}

	private void fetchNotifications()
	{
		RequestR2D2 request = HandleRequests.getRequest(
				"http://service.example/api/1.0/notification.json", CommSettings.METHOD_NOTIFICATIONLIST);
		// The id is stored as an int because requestIds holds Integer values.
		this.requestIds.put(kMessages.REQUESTNOT, (int) request.getId());
		sendRequest(request);
	}

	@Override
	public void receivedResponse(ResponseR2D2 response)
	{
		// The base class runs first so logging and share-token handling happen for every response.
		super.receivedResponse(response);
		if (requestIds.containsKey(kMessages.REQUESTFLAG))
		{
			// A reply to the flag request triggers a fresh fetch so flagged notifications update
			// on screen.
			if (requestIds.get(kMessages.REQUESTFLAG) == response.getId())
				fetchNotifications();
		}
		if (requestIds.containsKey(kMessages.REQUESTNOT))
		{
			if (requestIds.get(kMessages.REQUESTNOT) == response.getId()
					&& response.getResponseType() == ResponseR2D2.kJsonType.JSON_ARRAY)
			{
				JSONArray jsArray = response.getJSONArray();
				JSONObject jobj;
				mListaNotificacoes = new ArrayList<JSONObject>();
				mHashCheckbox = new HashMap<CheckBox, String>();
				// Elements that are not JSON objects are logged and skipped, leaving the rest in
				// order.
				for (int i = 0; i < jsArray.length(); i++)
				{
					try
					{
						jobj = jsArray.getJSONObject(i);
						mListaNotificacoes.add(jobj);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				ListView lv = (ListView) findViewById(R.id.enotlist_lv);
				lv.clearDisappearingChildren();
				lv.setAdapter(new ListaNotifications(this, R.layout.enotificationrow,
						mListaNotificacoes));
			}
		}
	}

	/**
	 * Sends the ids of checked rows, skipping blank ids and the text "null"; the request is sent
	 * even when none are checked, with an empty array.
	 */
	public void clearChecked(View v)
	{
		JSONArray jar = new JSONArray();
		for (CheckBox cb : mHashCheckbox.keySet())
		{
			if (cb.isChecked())
			{
				String uid = mHashCheckbox.get(cb);
				if (!uid.trim().isEmpty() && uid.compareTo("null") != 0)
					jar.put(uid);
			}
		}
		RequestR2D2 request = HandleRequests.getRequest(
				"http://service.example/api/1.0/notification/flag_as_seen.json", CommSettings.METHOD_NOTIFICATIONFLAG);
		this.requestIds.put(kMessages.REQUESTFLAG, (int) request.getId());
		JSONObject json = new JSONObject();
		try
		{
			json.put("arr_notificationid", jar);
			request.setJson(json);
			sendRequest(request);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	class ListaNotifications extends ArrayAdapter<JSONObject>
	{
		private final Context context;
		ArrayList<JSONObject> notificacoes;

		public ListaNotifications(Context context, int resource,
				ArrayList<JSONObject> notificacoes)
		{
			super(context, resource, notificacoes);
			this.context = context;
			this.notificacoes = notificacoes;
		}

		/**
		 * Inflates a new row on every call and reads from mListaNotificacoes. The id is registered
		 * last, so a row missing "title", "created" or "note" keeps its checkbox out of
		 * mHashCheckbox and cannot be flagged.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = li.inflate(R.layout.enotificationrow, parent, false);
			CheckBox cbRead = (CheckBox) rowView.findViewById(R.id.enot_cb);
			TextView tvCreated = (TextView) rowView.findViewById(R.id.enot_txdataenvio);
			TextView tvNote = (TextView) rowView.findViewById(R.id.enot_txdataexpire);
			JSONObject dataon = mListaNotificacoes.get(position);
			try
			{
				cbRead.setText(dataon.getString("title"));
				tvCreated.setText(dataon.getString("created"));
				tvNote.setText(dataon.getString("note"));
				mHashCheckbox.put(cbRead, dataon.getString("id"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return rowView;
		}
	}

	/**
	 * Keys into requestIds that tell the list request from the flag request.
	 */
	enum kMessages
	{
		REQUESTNOT, REQUESTFLAG
	}

}

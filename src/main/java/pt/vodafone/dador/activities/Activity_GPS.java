/*
 * Activity base that reads the device position and sends a search request, optionally limited by
 * days and district, built by Comm_e11_PDarSangue. onCreate must run before fetchGPS, sendSearch
 * or searchAll, since it creates the tracker, position array and request map. Results are later
 * filtered by district from mJsaRecolhas.
 */
package pt.vodafone.dador.activities;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import net.bravano.r2std2oid.RequestR2D2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.communication.Comm_e11_PDarSangue;
import pt.vodafone.dador.communication.GPSTracker;

public class Activity_GPS extends Activity_Commuter
{
	/**
	 * Holds latitude at index 0 and longitude at index 1; starts as 0,0 and keeps the last fix
	 * when no location is available.
	 */
	double[] posGps;
	JSONArray mJsaRecolhas;
	HashMap<kRequestServer, Short> pedidoServidor;
	GPSTracker gpst;
	ArrayList<Activity_e11_PodeDarSangue.LocationNumber> locaisPossiveis;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		this.pedidoServidor = new HashMap<Activity_GPS.kRequestServer, Short>();
		this.posGps = new double[2];
		this.gpst = new GPSTracker(this);
		this.locaisPossiveis = new ArrayList<Activity_e11_PodeDarSangue.LocationNumber>();
	}

	protected void fetchGPS()
	{
		if (this.gpst.canGetLocation())
		{
			this.posGps[0] = this.gpst.getLatitude();
			this.posGps[1] = this.gpst.getLongitude();
		} else
			this.gpst.showSettingsAlert();
	}

	/**
	 * A days value of -1 and a district value of 0 leave those filters out of the search. Both
	 * searches store their id under REQ_DISTRITOS, so only the latest request is remembered.
	 */
	protected short sendSearch(int distance, int days, int district)
	{
		fetchGPS();
		Comm_e11_PDarSangue.DataSendSearch dsearch = new Comm_e11_PDarSangue.DataSendSearch();
		dsearch.setLat(posGps[0]);
		dsearch.setLng(posGps[1]);
		dsearch.setSearch_distance(distance);
		if (days != -1)
			dsearch.setDays(days);
		if (district != 0)
			dsearch.setDistrict(district);
		Comm_e11_PDarSangue comm = new Comm_e11_PDarSangue();
		RequestR2D2 request = comm.convertToRequest(dsearch);
		pedidoServidor.put(kRequestServer.REQ_DISTRITOS, request.getId());
		sendRequest(request);
		return request.getId();
	}

	protected short searchAll()
	{
		Comm_e11_PDarSangue comm = new Comm_e11_PDarSangue();
		RequestR2D2 request = comm.convertToRequest();
		pedidoServidor.put(kRequestServer.REQ_DISTRITOS, request.getId());
		sendRequest(request);
		return request.getId();
	}

	/**
	 * Keeps objects whose "district" string equals distrito exactly; mJsaRecolhas must be assigned
	 * first, and a missing "district" key throws JSONException to the caller.
	 */
	protected JSONArray getResultadosDistrito(String distrito) throws JSONException
	{
		JSONArray resultados = new JSONArray();
		JSONObject obj;
		for (int i = 0; i < mJsaRecolhas.length(); i++)
		{
			obj = mJsaRecolhas.getJSONObject(i);
			if (obj.getString("district").compareTo(distrito) == 0)
				resultados.put(obj);
		}
		return resultados;
	}

	enum kRequestServer
	{
		REQ_DISTRITOS, REQ_MENSAGEPRINCIPAL, REQ_TITULO
	}
}

/*
 * Builds the request for the blood-collection search endpoint. convertToRequest(data) takes a
 * DataSendSearch with device coordinates, a search distance, an optional day count and an optional
 * district, and nests them in a JSON body set on a RequestR2D2 from HandleRequests. The
 * no-argument overload builds a body with empty coordinates and no distance, days or district.
 */
package pt.vodafone.dador.communication;

import net.bravano.r2std2oid.HandleRequests;
import net.bravano.r2std2oid.IDataOriginal;
import net.bravano.r2std2oid.RequestR2D2;

import org.json.JSONException;
import org.json.JSONObject;

public class Comm_e11_PDarSangue extends Communication{
	
	@Override
	public RequestR2D2 convertToRequest(IDataOriginal data) 
	{
		RequestR2D2 request = HandleRequests.getRequest(CommSettings.URI_E11DARSANGUE, CommSettings.METHOD_E11DARSANGUE);
		// The caller must pass a DataSendSearch; any other IDataOriginal throws ClassCastException
		// before any JSON is built.
		DataSendSearch dataS	= (DataSendSearch)data ;
	    
	    
	    JSONObject	jsobj = new JSONObject();
	    JSONObject json = new JSONObject();
	            
	    try {
			jsobj.put("lat", String.valueOf( dataS.getLat() ) );
			jsobj.put("lng", String.valueOf( dataS.getLng() ) );
			jsobj.put("search_distance", String.valueOf( dataS.getSearch_distance() ) );
			json.put("device_location", jsobj);
					
			// -1 is the field's default, so "days" is sent only after setDays stores another
			// value. For example, days 30 adds "days":"30".
			if( dataS.getDays() != -1)
				json.put("days", String.valueOf( dataS.getDays()));
			
			// District 0, the int default, leaves "district" out, and district 11 is sent as "11".
			// Every number in the body is sent as a string, so lat 38.7 becomes "38.7".
			String district = String.valueOf( dataS.getDistrict() ).trim(); 
			if( district.compareTo("0") != 0 )
				json.put("district", district  );
					        
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	   	
	    request.setJson(json);
	    
		return request;
	}
	
	public RequestR2D2 convertToRequest()
	{
		RequestR2D2 request = HandleRequests.getRequest(CommSettings.URI_E11DARSANGUE, CommSettings.METHOD_E11DARSANGUE);
		
	    JSONObject	jsobj = new JSONObject();
	    JSONObject json = new JSONObject();
	    
	    try {
			jsobj.put("lat", "" );
			jsobj.put("lng", "" );

			json.put("device_location", jsobj);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	   	
	    request.setJson(json);
	    
		return request;
	}
	
	
	public static class DataSendSearch implements IDataOriginal
	{
		double lat;
		double lng;
		
		int search_distance;
		int district;
		int days = -1;		
		
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}
		public double getLng() {
			return lng;
		}
		public void setLng(double lng) {
			this.lng = lng;
		}
		public int getSearch_distance() {
			return search_distance;
		}
		public void setSearch_distance(int search_distance) {
			this.search_distance = search_distance;
		}
		public int getDistrict() {
			return district;
		}
		public void setDistrict(int district) {
			this.district = district;
		}
		public int getDays() {
			return days;
		}
		public void setDays(int days) {
			this.days = days;
		}
	}
	
}

/*
 * Reads the device's last known position once, when built, preferring GPS over the network
 * provider; it never asks for fresh updates.
 */
package pt.vodafone.dador.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Last known position of the device, from the GPS or else the network provider.
 */
public class GPSTracker {

	Context mContext;
	Location mLocation;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (mLocation == null)
			mLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Call this first: the getters below dereference mLocation and throw when neither provider had
	 * a position.
	 */
	public boolean canGetLocation() {
		return mLocation != null;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public void showSettingsAlert() {
		// Offers the system location settings, while Cancelar only closes the dialog. A position
		// turned on afterwards is seen only by a new GPSTracker.
		new AlertDialog.Builder(mContext).setTitle("Definições GPS")
				.setMessage("A localização não está disponível. Pretende activá-la nas definições?")
				.setPositiveButton("Definições", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("Cancelar", null).show();
	}
}

package cn.zenvomex.taokezhushou.app.action;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 定位: stores the last known position of the device through LocationShared.
 */
public class LocationAction {

	private Context context;

	public LocationAction(Context context) {
		this.context = context;
	}

	public void locationStart() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					LocationShared.getInstance(context).save(String.valueOf(location.getLatitude()),
							String.valueOf(location.getLongitude()), "");
					return;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
}

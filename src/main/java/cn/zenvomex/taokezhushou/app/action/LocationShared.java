package cn.zenvomex.taokezhushou.app.action;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最近一次定位: latitude, longitude and address, kept in preferences.
 */
public class LocationShared {

	private static LocationShared instance;

	private SharedPreferences shared;

	private LocationShared(Context context) {
		shared = context.getApplicationContext().getSharedPreferences("location", Context.MODE_PRIVATE);
	}

	public static synchronized LocationShared getInstance(Context context) {
		if (instance == null) {
			instance = new LocationShared(context);
		}
		return instance;
	}

	public void save(String lat, String lon, String addr) {
		shared.edit().putString("lat", lat).putString("lon", lon).putString("addr", addr).commit();
	}

	public String getLocationlat() {
		return shared.getString("lat", "");
	}

	public String getLocationlon() {
		return shared.getString("lon", "");
	}

	public String getLocationaddr() {
		return shared.getString("addr", "");
	}
}

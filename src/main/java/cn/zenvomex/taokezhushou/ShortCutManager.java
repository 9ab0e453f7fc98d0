/*
 * Puts a launcher shortcut to Main on the home screen once per install. It sends the launcher
 * install-shortcut broadcast with the app name and logo, then records a flag in the "short_cut"
 * preferences so later checkShortCut calls do nothing. The flag is written right after sending,
 * without any reply from the launcher.
 */
package cn.zenvomex.taokezhushou;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ShortCutManager {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static  final String KEY="is_shortcut";
	private SharedPreferences sharedPreferences;
	private Context context;
	public ShortCutManager(Context context) {
	   this.context=context;
	   sharedPreferences=context.getSharedPreferences("short_cut", Context.MODE_PRIVATE);
	}
	
	public void checkShortCut(){
		if(!isShortCut()){
			// Builds the install broadcast with a name, an icon and an Intent that opens Main.
			Intent shortcutIntent=new Intent(ACTION_INSTALL_SHORTCUT);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,context.getResources().getString(R.string.app_name));
			Intent intent = new Intent(context,Main.class);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(context,R.drawable.inc_logo));
			context.sendBroadcast(shortcutIntent);
			saveShortCut();
		}
	}
	
	private boolean isShortCut(){
		return sharedPreferences.getBoolean(KEY, false);
	}
	
	private void saveShortCut(){
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putBoolean(KEY, true);
		// commit writes synchronously, so the flag is saved before checkShortCut returns.
		editor.commit();
	}
	
}

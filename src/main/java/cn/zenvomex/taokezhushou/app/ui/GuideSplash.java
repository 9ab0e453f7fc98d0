/*
 * Decides at construction whether to show the new-user guide. For version 1 it starts the Guide
 * activity at once and finishes the hosting Activity, if the context is one. It also stores
 * "firstinSixTeen" as "true" in the private "first_in" preferences. Any other version only sets
 * isFirstIn, which callers read through isFirstIn().
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class GuideSplash {

	private SharedPreferences sharedPreferences;
	private Context context;
	boolean isFirstIn = false;

	public GuideSplash(Context context,int version) {
		this.context = context;
		// On this path isFirstIn keeps its false default.
		if (version==1) {
			isFirstInNew(context);
		}else {
			this.isFirstIn=true;
		}

	}

	/**
	 * 跳转到新手引导界面
	 */
	private void goGuide() {
		Intent intent = new Intent(context, Guide.class);
		context.startActivity(intent);
		// Only an Activity context is finished, and only when it is not already finishing.
		if (context instanceof Activity) {
			Activity activityCompat = (Activity)context;
			if (!activityCompat.isFinishing()) {
				activityCompat.finish();
			}
		}
	}
	public boolean isFirstIn() {
		return isFirstIn;
	}
	public void setFirstIn(boolean isFirstIn) {
		this.isFirstIn = isFirstIn;
	}
	public void isFirstInNew(Context context) {
		goGuide();
		System.out.print("isFirstInNew()");
		sharedPreferences = context.getSharedPreferences("first_in", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("firstinSixTeen", "true");
		// commit writes the flag synchronously before returning.
		editor.commit();
	}

}

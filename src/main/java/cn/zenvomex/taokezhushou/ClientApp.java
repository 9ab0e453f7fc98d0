/*
 * Application object that, once the process starts, fills the static emoticon tables, points the
 * image-loading cache at the external cache directory, turns off push debug mode, starts the
 * unread-data cache and initialises the ad SDK. It also holds session state shared by all
 * activities: the logged-in user's info, a temporary token string, a profile-edit state and one
 * bitmap. The user info is read lazily from TempInfo on first access, so callers should go through
 * getUserInfoBean rather than assume it was already set.
 */
package cn.zenvomex.taokezhushou;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.app.action.LocationAction;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager;
import cn.jpush.android.api.JPushInterface;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.bitmap.core.BitmapCommonUtils;
import net.youmi.android.AdManager;

public class ClientApp extends Application {
	private static final String AD_ID = "YOUR_YOUMI_APP_ID";
	private static final String AD_KEY = "YOUR_YOUMI_APP_SECRET";
	
	private UserInfoBean userInfoBean;
	private String tempTokenInfo;
	private ModifyInfoState modifyInfoState;
	private Bitmap bitmap;

	public ModifyInfoState getModifyInfoState() {
		return modifyInfoState;
	}

	public void setModifyInfoState(ModifyInfoState modifyInfoState) {
		this.modifyInfoState = modifyInfoState;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		/**添加cache文件夹**/
		File aquerFile=BitmapCommonUtils.getExternalCacheDir(getBaseContext());
		/**表情数据**/
		for (int i = 0; i < 91; i++) {
			// Builds 91 codes "[mr0]" to "[mr90]", each mapped to drawable smiley_0 to smiley_90;
			// getIdentifier gives 0 when no such drawable exists.
			String emoticonsName="[mr"+i+"]";
			int emoticonsId=getResources().getIdentifier("smiley_"+i, "drawable", getPackageName());
			mEmoticons.add(emoticonsName);
			mEmoticons_Smiley.add(emoticonsName);
			mEmoticonsId.put(emoticonsName, emoticonsId);
		}
		// Starts at 1, so this adds 58 codes "[zj1]" to "[zj58]" mapped to zemoji_e1 to
		// zemoji_e58.
		for (int i = 1; i < 59; i++) {
			String emoticonsName="[zj"+i+"]";
			int emoticonsId=getResources().getIdentifier("zemoji_e"+i, "drawable", getPackageName());
			mEmoticons.add(emoticonsName);
			mEmoticons_Zemoji.add(emoticonsName);
			mEmoticonsId.put(emoticonsName, emoticonsId);
		}
		AQUtility.setCacheDir(aquerFile);
		/**推送模块关闭调试模式**/
		JPushInterface.setDebugMode(false);
		/**未读数据缓存**/
		NoReadBeanManager.getInstance(this);
		/**广告平台初始化**/
		AdManager.getInstance(this).init(AD_ID, AD_KEY, false);
	}
	
	/**
	 * Static tables filled in onCreate: mEmoticons holds both sets in insertion order, the two
	 * sub-lists hold one set each, and mEmoticonsId maps each code to its drawable id.
	 */
	public static List<String> mEmoticons=new ArrayList<String>();
	public static Map<String, Integer> mEmoticonsId=new HashMap<String, Integer>();
	public static List<String> mEmoticons_Smiley=new ArrayList<String>();
	public static List<String> mEmoticons_Zemoji=new ArrayList<String>();

	/**
	 * Mutable pair, a modified flag and an action string, shared through the application object
	 * via get/setModifyInfoState.
	 */
	public static class ModifyInfoState{
		private boolean modify;
		private String action;

		public boolean isModify() {
			return modify;
		}

		public void setModify(boolean modify) {
			this.modify = modify;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}
	}
	
	
	public void onLocation() {
		LocationAction locationAction=new LocationAction(this);
		locationAction.locationStart();
	}

	public String getTempTokenInfo() {
		return tempTokenInfo;
	}

	public void setTempTokenInfo(String tempTokenInfo) {
		this.tempTokenInfo = tempTokenInfo;
	}

	public UserInfoBean getUserInfoBean() {
		// Loads once from the stored "mInfo" string; if that string is empty, returns null without
		// caching, so a later call checks storage again.
		if (userInfoBean == null) {
			String info = TempInfo.get(this, "mInfo");
			if(TextUtils.isEmpty(info)){
				return null;
			}
			try {
				// When parsing throws, the field stays null, so this returns null and the next
				// call retries the parse.
				userInfoBean = UserInfoBean.parseMyBean(info);
			} catch (AnalyzeException e) {
				e.printStackTrace();
			}
		}
		return userInfoBean;
	}

	public void setUserInfoBean(UserInfoBean userInfoBean) {
		this.userInfoBean = userInfoBean;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
}

/*
 * Uploads the user's profile when it differs from the last copy the server accepted, then stops
 * itself. Each start command runs checkUpdate, which compares the current UserInfoBean with the
 * saved clone and sends the params on a new thread only when they differ. A reply whose data is
 * "1" saves a clone of the current bean as the new baseline.
 */
package cn.zenvomex.taokezhushou.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;

import com.alibaba.fastjson.JSONObject;

/**
 * 个人信息更新服务,检查条目是否有修改,有则提交
 */

public class UpdateInfoService extends Service {

	private UserInfoBean myUserInfoBean;

	private UserInfoBean cloneUserInfoBean;

	private TaokeTokenBean tokenBean;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("更新:onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("更新：onStartCommand()");
		checkUpdate();
		// Runs on every start command, so each start repeats the comparison and may start another
		// upload thread.
		return super.onStartCommand(intent, flags, startId);
	}

	private void checkUpdate() {
		myUserInfoBean = UserInfoBean.getMyBean(this);
		cloneUserInfoBean = UserInfoBean.getBeanClone(this);
		// 空的无法更新
		if (myUserInfoBean == null) {
			stopService();
			return;
		} else {
			tokenBean = TaokeTokenBean.getInstance(this);
		}
		// 如果各条目相等
		if (myUserInfoBean.equalsObject(cloneUserInfoBean)) {
			stopService();
			return;
		} else {
			new Thread() {
				public void run() {
					System.out.println("更新");
					String result = ApiClient.modifyInfo(tokenBean.getUid(),
							tokenBean.getSid(), myUserInfoBean.getParams());
					if (result != null) {
						try {
							String data = JSONObject.parseObject(result)
									.getString("data");
							// Only a data value of "1" moves the baseline. Any other reply or a
							// parse error keeps the old clone, so the next start tries the upload
							// again.
							if ("1".equals(data)) {
								UserInfoBean.saveMyBeanClone(getBaseContext(),
										myUserInfoBean.clone());
								System.out.println("更新成功!");
							}
						} catch (Exception e) {
						}
					}
					// Reached after success, a failed reply or a null result, so the service stops
					// whatever the upload's outcome.
					stopService();
				};
			}.start();
		}
	}

	// 停止服务
	private void stopService() {
		stopService(new Intent(this, UpdateInfoService.class));
	}

}

/*
 * Polls the server with a heartbeat about every 30 seconds while a login token exists, and hands
 * each reply to MessageAction for storage. onCreate reads the saved token and, when one is
 * present, starts MyTask on a single-thread executor. On each pass the loop reads the pid and sub
 * ids again from MessageAction. onDestroy clears runState and shuts the executor down, and the
 * loop exits at its next check.
 */
package cn.zenvomex.taokezhushou.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.ITag;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.LogoutUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.MessageAction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 心跳服务
 */
public class HeartbeatService extends Service implements ITag {

	private ExecutorService executorService;

	/**
	 * Volatile because onStop writes it on the main thread while MyTask reads it; the loop is not
	 * interrupted and stops after its current sleep.
	 */
	private volatile boolean runState = false;

	private static final long CYCLE = 30 * 1000;

	private String pid;

	private String uid;

	private String sub;

	private String sid;
	
	private MessageAction action;


	public void onCreate() {
		super.onCreate();
		TaokeTokenBean tokenBean = TaokeTokenBean.getInstance(this);
		action=MessageAction.getInstance(this);
		if (tokenBean.isNull()) {
			UITrance.stopHeartbeatService(this);
		} else {
			runState = true;
			uid = tokenBean.getUid();
			sid = tokenBean.getSid();
			executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new MyTask());
		}

	}


	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		onStop();
		super.onDestroy();
	}

	private void onStop() {
		runState = false;
		if (executorService != null) {
			executorService.shutdown();
		}
		executorService = null;
	}
   

	private class MyTask implements Runnable {

		@Override
		public void run() {
			while (runState) {
				// The ids are read again on every pass, so changes in MessageAction apply to the
				// next heartbeat. With neither id set, the loop waits 5 s and retries without the
				// 30 s cycle, so a newly set id is sent within about 5 s.
				pid=action.getTaokeId();
				sub=action.getHuatiId();
				if (TextUtils.isEmpty(pid) && TextUtils.isEmpty(sub)) {
					try {
						 Thread.sleep(5*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				if (!TextUtils.isEmpty(pid) || !TextUtils.isEmpty(sub)) {
					String result = ApiClient.heartbeat(uid, sid, pid,sub);
					sendBroadcast(result);
				}
				try {
					Thread.sleep(CYCLE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 收心跳的返回数据，并分析保存
	private void sendBroadcast(String result) {
		LogoutUtils.v(TAG_MESSAGE, "返回数据:" + result, null);
		if (!TextUtils.isEmpty(result)) {
			try {
				action.saveMessageInfo(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Runs a background heartbeat loop that, once a pid or aid has arrived by broadcast, polls the
 * server about every 30 seconds and records unread state from each reply. onCreate checks for a
 * saved login token, registers MyBroadcastReceiver for ACTION_RECEIVER_ID and starts MyTask on a
 * single-thread executor. The receiver writes the volatile pid and aid fields that the loop reads,
 * and sendBroadcast parses each reply into NoReadBeanManager flags. onDestroy clears runState,
 * unregisters the receiver and shuts the executor down.
 */
package cn.zenvomex.taokezhushou.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.dao.NoReadBeanManager;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 心跳服务
 */
public class CopyOfHeartbeatService extends Service {

	private ExecutorService executorService;

	/**
	 * Volatile because onStop writes it on the main thread while MyTask reads it; shutdown does
	 * not interrupt the loop, so it ends at its next check after the current sleep.
	 */
	private volatile boolean runState = false;

	private static final long CYCLE = 30 * 1000;

	private MyBroadcastReceiver receiver;

	/**
	 * pid and aid are written by the receiver on the main thread and read by MyTask, hence
	 * volatile. A non-empty extra replaces the old value, and an empty one keeps it.
	 */
	private volatile String pid;

	private volatile String aid;

	public static final String ACTION_RECEIVER_ID = "com.intent.action.ACTION_RECEIVER_ID";

	public static final String ACTION_RESULT_CODE = "com.intent.action.ACTION_RESULT_CODE";

	private String uid;

	private String sid;

	public void onCreate() {
		super.onCreate();
		TaokeTokenBean tokenBean = TaokeTokenBean.getInstance(this);
		// With no saved login, the service asks to be stopped and creates neither the receiver nor
		// the executor; that is why onStop null-checks both.
		if (tokenBean.isNull()) {
			UITrance.stopHeartbeatService(this);
		} else {
			runState = true;
			receiver = new MyBroadcastReceiver();
			registerReceiver();
			uid = tokenBean.getUid();
			sid = tokenBean.getSid();
			executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new MyTask());
		}

	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RECEIVER_ID);
		registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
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
		unregisterReceiver();
		if (executorService != null) {
			executorService.shutdown();
		}
		executorService = null;
	}

	private class MyTask implements Runnable {

		public void run() {
			// With no ids the loop waits 800 ms and then still sleeps the full cycle, so the first
			// id to arrive can take up to about 30.8 s to be sent.
			while (runState) {
				if (TextUtils.isEmpty(pid) && TextUtils.isEmpty(aid)) {
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!TextUtils.isEmpty(pid) || !TextUtils.isEmpty(aid)) {
					String result = ApiClient.heartbeat(uid, sid, pid, aid);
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
	//解析心跳的返回数据，保存未读状态
	private void sendBroadcast(String result) {
		System.out.println("result:"+result);
		if(!TextUtils.isEmpty(result)){
			try {
				NoReadBeanManager readBeanManager=NoReadBeanManager.getInstance(this);
				JSONObject top=JSONObject.parseObject(result);
				String data=top.getString("data");
				if(!TextUtils.isEmpty(data)){
					JSONObject json=top.getJSONObject("data");
					String aid=json.getString("aid");
					String pid=json.getString("pid");
					if(!"0".equals(pid)){
						readBeanManager.setNewTheme(true);//new 代表有新的
					}
					if(!"0".equals(aid)){
						readBeanManager.setEnlistMeNum(StringUtils.toInt(aid));
					}
				}
			} catch (Exception e) {
				System.err.println("错误:"+result);
			}
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// Only the ACTION_RECEIVER_ID action is acted on, and the "pid" and "aid" extras are
			// checked one by one.
			if (ACTION_RECEIVER_ID.equals(intent.getAction())) {
				String newpid = intent.getStringExtra("pid");
				String newaid = intent.getStringExtra("aid");
				if (!TextUtils.isEmpty(newpid)) {
					pid = newpid;
				}
				if (!TextUtils.isEmpty(newaid)) {
					aid = newaid;
				}
			}
		}

	}

}

/*
 * Keeps heartbeat state in the message_info preferences: the newest ids the heartbeat sends, and
 * the per-type MessageInfoBean from its replies. saveMessageInfo stores the two typed entries and
 * pushes their unread counts into NoReadBeanManager, which broadcasts the change. TAOKE_TYPE and
 * HUATI_TYPE serve both as field names inside data and as preference keys. Only one instance
 * exists, and it holds the application context, so no screen is kept alive by it.
 */
package cn.zenvomex.taokezhushou.app.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.app.bean.IMessageInfoType;
import cn.zenvomex.taokezhushou.app.bean.MessageInfoBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 心跳消息: the newest plan and topic ids the heartbeat sends, and the MessageInfoBean it brings
 * back for each ("plan": new enlistments to my plans, "sub": new topic-wall posts).
 */
public class MessageAction implements IMessageInfoType {

	private static MessageAction instance;

	private Context context;

	private MessageAction(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MessageAction getInstance(Context context) {
		if (instance == null) {
			instance = new MessageAction(context);
		}
		return instance;
	}

	private SharedPreferences getShared() {
		return context.getSharedPreferences("message_info", Context.MODE_PRIVATE);
	}

	/**
	 * A null id keeps the one stored before.
	 */
	public void saveIds(String taokeId, String huatiId) {
		SharedPreferences.Editor editor = getShared().edit();
		if (taokeId != null) {
			editor.putString("taokeId", taokeId);
		}
		if (huatiId != null) {
			editor.putString("huatiId", huatiId);
		}
		editor.commit();
	}

	public String getTaokeId() {
		// Returns an empty string until an id has been saved.
		return getShared().getString("taokeId", "");
	}

	public String getHuatiId() {
		return getShared().getString("huatiId", "");
	}

	/**
	 * Reads a heartbeat reply: data.plan, data.sub and data.cm, each {state, num}. New enlistments go
	 * to the enlist badge, new topics to the topic wall's count, new comments to the message count.
	 */
	public void saveMessageInfo(String result) {
		JSONObject json = JSONObject.parseObject(result);
		// Only an error value of exactly "0" goes on; a missing error field reads as null and
		// returns here.
		if (!"0".equals(json.getString("error"))) {
			return;
		}
		JSONObject data = json.getJSONObject("data");
		// Each type is persisted before the badges are set, so a later read of the stored bean
		// matches what the badges show.
		MessageInfoBean plan = save(data, TAOKE_TYPE);
		MessageInfoBean sub = save(data, HUATI_TYPE);
		NoReadBeanManager manager = NoReadBeanManager.getInstance(context);
		if (plan != null && plan.isNoRead()) {
			manager.setEnlistMeNum(plan.getNum());
		}
		if (sub != null && sub.isNoRead()) {
			manager.setNewTheme(true);
		}
		// The cm entry is not stored in message_info; it only sets the message count.
		MessageInfoBean cm = data == null ? null : data.getObject("cm", MessageInfoBean.class);
		if (cm != null && cm.isNoRead()) {
			manager.setNewMessageNum(cm.getNum());
		}
	}

	private MessageInfoBean save(JSONObject data, String type) {
		// A null result means the type was absent from this reply, and its stored entry is left
		// untouched.
		if (data == null || data.getJSONObject(type) == null) {
			return null;
		}
		MessageInfoBean bean = data.getObject(type, MessageInfoBean.class);
		// The id is set to the type key before saving, so a bean read back later shows which entry
		// it came from.
		bean.setId(type);
		getShared().edit().putString(type, JSON.toJSONString(bean)).commit();
		return bean;
	}

	public MessageInfoBean getHuatiMessage() {
		String json = getShared().getString(HUATI_TYPE, "");
		return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, MessageInfoBean.class);
	}

	/**
	 * 话题墙已读
	 */
	public void readHuatiMessage() {
		// The stored topic entry is removed and the flag is cleared together, so getHuatiMessage
		// returns null afterwards.
		getShared().edit().remove(HUATI_TYPE).commit();
		NoReadBeanManager.getInstance(context).setNewTheme(false);
	}
}

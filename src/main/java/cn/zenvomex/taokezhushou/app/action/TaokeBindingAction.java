/*
 * Stores a binding the server has confirmed. For Sina, QQ and Renren it saves the network's token
 * record with expiry 0, copies the id and token into the application's cached UserInfoBean, and
 * sets that network's flag to "1" in a new BindingBean. modifyUserInfo hands that flag bean to
 * setBean on the user's existing binding (creating one if absent), puts the user back into the
 * application cache and persists it with UserInfoBean.saveMyBean.
 */
package cn.zenvomex.taokezhushou.app.action;

import android.util.Log;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.bean.BindingBean;
import cn.zenvomex.taokezhushou.app.bean.QQToken;
import cn.zenvomex.taokezhushou.app.bean.RenrenToken;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.ui.BaseActivity;

public class TaokeBindingAction extends BindingAction {

	private BaseActivity mActivity;

	public TaokeBindingAction(BaseActivity ac) {
		super(ac);
		mActivity = ac;
	}

	@Override
	protected void bindingSinaSuccess(String sinaId, String token, String time) {
		SinaToken sToken = SinaToken.getInstance(mActivity);
		sToken.setSinaId(sinaId);
		sToken.setToken(token);
		sToken.setExpires_in(0L);
		sToken.save(mActivity);

		ClientApp app = (ClientApp) mActivity.getApplication();
		UserInfoBean bean = app.getUserInfoBean();
		bean.setSinaId(sinaId);
		bean.setSinaToken(token);

		BindingBean bb = new BindingBean();
		bb.setSina("1");

		modifyUserInfo(bean,bb);
	}

	@Override
	protected void bindingQQSuccess(String openId, String token, String time) {
		QQToken qToken = QQToken.getInstance(mActivity);
		qToken.setQqId(openId);
		qToken.setToken(token);
		qToken.setExpires_in(0L);
		qToken.save(mActivity);

		ClientApp app = (ClientApp) mActivity.getApplication();
		UserInfoBean bean = app.getUserInfoBean();
		bean.setQqId(openId);
		bean.setQqToken(token);
		BindingBean bb = new BindingBean();
		bb.setQq("1");

		modifyUserInfo(bean,bb);
		
	}

	/**
	 * 更新用户信息
	 *
	 */
	private void modifyUserInfo(UserInfoBean userInfo,BindingBean bean){
		// A user with no binding yet gets an empty BindingBean before setBean. If saving fails,
		// only the stack trace is printed, and the in-memory cache still holds the update.
		BindingBean tempBean = userInfo.getBinding();
		if(tempBean == null){
			tempBean = new BindingBean();
		}
		
		tempBean.setBean(bean);
		
		userInfo.setBinding(tempBean);//刷新
		//重新缓存
		ClientApp app = (ClientApp) mActivity.getApplication();
		app.setUserInfoBean(userInfo);
		try {
			UserInfoBean.saveMyBean(mActivity, userInfo);
		} catch (AnalyzeException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 绑定人人的成功后
	 */
	@Override
	protected void bindingRRSuccess(String rennId, String token, String time) {
        // Renren updates the user info before saving the token record, and stores the id as a long
        // parsed by StringUtils.toLong.
        ClientApp app = (ClientApp) mActivity.getApplication();
		UserInfoBean bean = app.getUserInfoBean();
		bean.setRrenId(rennId+"");
		bean.setRrenToken(token);
		
		BindingBean bb = new BindingBean();
		bb.setRenren("1");
		//更新到本地缓存里面
		modifyUserInfo(bean,bb);
		RenrenToken rToken = RenrenToken.getInstance(mActivity);
		Log.v(TAG, "rennId:"+rennId);
		rToken.setToken(token);
		rToken.setExpires_in(0L);
		rToken.setRenrenId(StringUtils.toLong(rennId));
		rToken.save(mActivity);
		
	}
}

/*
 * Lists blacklisted users with pull-to-refresh through APullListActivity, seeded from the cache
 * stored under CACHEKEY, and lets the user lift a block on each row. A row's cancel button carries
 * its BacklistBean as the view tag. CancelLisener checks the network and the login token, calls
 * the cancel API, and on a confirmed success removes the entry from the shared list, refreshes the
 * adapter and rewrites the cache. datas, adapter and state are created once in init and handed to
 * initParams, so the base class and the listener work on the same objects.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.adapter.BacklistAdapter;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.BacklistBean;
import cn.zenvomex.taokezhushou.app.bean.MyList;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.alibaba.fastjson.JSONObject;
import com.taoke.widget.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 黑名单
 *
 */
public class BacklistActivity extends APullListActivity<BacklistBean>{
	
	private static final String CACHEKEY = "backlist_cache";
	
	@ViewInject(id = R.id.base_list)
	private PullToRefreshListView listView;
	private MyList<BacklistBean> datas;
	private BaseAdapter adapter;
	private MyState state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backlist);
		initTitleBar();
		init();
	}
	
	private void initTitleBar() {
		setVisableBtnBlack(View.VISIBLE);
		setTitleContent("黑名单");
		setVisableBtnMore(View.GONE);
	}
	
	private void init() {
		datas = new MyList<BacklistBean>();
		adapter = new BacklistAdapter(this, datas, getAquery(), new CancelLisener());
		state = new MyState();
		// 21 is the same state that ListCallBack resets to when a request fails or is cancelled.
		state.setCurrState(21);
		initParams(CACHEKEY, state, datas, adapter, listView, 1, 50, ActionBean.BACKLIST_ACTION);
		getCacheData();
	}

	class CancelLisener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			BacklistBean bean = (BacklistBean)v.getTag();
			// Views without a bean tag are ignored.
			if (bean != null){
				onLahei(bean);
			}
		}

		private void onLahei(final BacklistBean bean) {
			if(!NetworkUtils.isConnected(getBaseContext())){
				showToast(R.string.not_network);
			}else{
				TaokeTokenBean token = TaokeTokenBean.getInstance(getBaseContext());
				// With no stored token the user is sent to login and this screen closes, since the
				// cancel call needs the uid and sid.
				if(token.isNull()){
					showToast("请重新登录!");
					UITrance.tranceLoginActivity(mActivity);
					mActivity.finish();
				}else{
					ApiClient.cancel_bl(token.getUid(), token.getSid(), bean.getUid(), new ApiClient.ClientAjaxCallback(){
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("取消拉黑");
							getWaitDialog().show();
						}
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().dismiss();
							Log.v("拉黑",t);
			        		try {
			        			JSONObject json = JSONObject.parseObject(t);
			        			String error = json.getString("error");
			        			// Success needs both error "0" and data "1". For example,
			        			// {"error":"0","data":"1"} removes the row, while data "0" only
			        			// shows the failure toast.
			        			if("0".equals(error)){
			        				String data = json.getString("data");
			        				if("1".equals(data)){
			        					showToast("解除成功!");
			        					datas.remove(bean);
			        					adapter.notifyDataSetChanged();
			        					//保存数据 (a plain copy: MyList holds its listener, which cannot be stored)
			        					saveCacheData(new ArrayList<BacklistBean>(datas));
			        				}else{
			        					showToast("解除失败!");
			        				}
			        			}else{
			        				// Codes that ErrorCode does not know fall back to showing the
			        				// raw code; for example, error "5" shows "错误码( 5 )".
			        				String errorInfo = ErrorCode.getCode(error);
			        				if(TextUtils.isEmpty(errorInfo)){
			        					showToast("错误码( " + error + " )");
			        				}else{
			        					showToast(errorInfo);
			        				}
			        			}
			    			} catch (Exception e) {
			    				showToast(R.string.parse_err);
			    			}
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().dismiss();
							showToast("取消失败,请检查下网络");
						}
					});
				}
			}
		}
	}
}

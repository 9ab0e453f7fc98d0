/*
 * Lets a signed-in user change their school. init checks for a token and cached user info and
 * fills the field with the current school. The submit button sends the new name only if it matches
 * the current school bean or is found by name in the DbManager. The server's reply is judged by
 * its error and data fields, and changeLogin from the parent runs after every response, successful
 * or not.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenvomex.taokezhushou.AppManager;
import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.SchoolBean;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.bean.UserInfoBean;
import cn.zenvomex.taokezhushou.app.common.DbManager;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.annotation.view.ViewInject;

public class ModifySchoolActivity extends BaseSchoolActivity {
	@ViewInject(id = R.id.auto_textview)
	private EditText autoTextView;
	@ViewInject(id = R.id.school_tag)
	private TextView schooltag;
	final static String TAG="ModifySchoolActivity";
	private UserInfoBean mUserInfoBean;
	private TaokeTokenBean tokenBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.school_modify);
		super.onCreate(savedInstanceState);
		setVisableBtnBlack(View.VISIBLE);
        setVisableBtnMore(View.VISIBLE);
        setMoreBtnStyle(R.drawable.btn_submit);
        init();
	}
	
 private void init(){
	 tokenBean = TaokeTokenBean.getInstance(this);
     // A missing token or missing user info sends the user to login and finishes; otherwise the
     // current school name fills the field.
     if (tokenBean.isNull()) {
         UITrance.tranceLoginActivity(this);
         this.finish();
     } else {
    	 ClientApp  mApp=(ClientApp) getApplication();
    		mUserInfoBean = mApp.getUserInfoBean();
    		if(mUserInfoBean==null){
    			UITrance.tranceLoginActivity(this);
    			this.finish();
    		}else{
    			schooltag.setText("修改学校后以前发布的信息将收不到通知！");
    			setTitleContent("修改学校");
    		    autoTextView.setText(mUserInfoBean.getSchool());
    		}
     }
	}
 
	@Override
	public void onMore(View v) {
		super.onMore(v);
		String schoolName = autoTextView.getText().toString();
		if(TextUtils.isEmpty(schoolName)){
			this.showToast("请输入学校名称");
		}else{
			SchoolBean schoolBean = getCurrSchoolBean();
			DbManager dbManager = getDbManager();
		    // A name is accepted when it equals the currently selected school or is known to
		    // DbManager; any other name is rejected with no request sent.
		    if((schoolBean!=null&&schoolName.equals(schoolBean.getSchoolName()))||dbManager.getBean(schoolName)!=null){
		    // Uses the uid from the cached user info and the school sid kept by the parent.
		    ApiClient.eidtSchool(mUserInfoBean.getUid(), this.getSchoolSid(), 
		    		autoTextView.getText().toString(), 
		    		new ApiClient.ClientAjaxCallback(){

                @Override
                public void onStart() {
                    super.onStart();
                    ModifySchoolActivity.this.loading();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try{
                        JSONObject json = JSONObject.parseObject(t);
                        final String errorStr=json.getString("error");
                        // Any error other than "0" is a failure; the early return still runs the
                        // finally block.
                        if(!"0".equals(errorStr)){
                            ModifySchoolActivity.this.showToast("修改失败");
                            return;
                        }
                        String data = json.getString("data");
                        // With error 0, any data other than "0" counts as success, and AppManager
                        // switches the account so the user must sign in again.
                        if(!"0".equals(data)){
                            ModifySchoolActivity.this.showToast("修改成功请重新登陆");
                            AppManager.getAppManager().onChangeAccount(ModifySchoolActivity.this);
                        }else{
                            ModifySchoolActivity.this.showToast("修改失败");
                        }
                    }catch(Exception e){
                        ModifySchoolActivity.this.showToast("服务器发生异常!");
                    }finally{
                        // Runs after every outcome, including the early return and parse errors;
                        // onFailure calls it as well.
                        changeLogin();
                    }
               }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    ModifySchoolActivity.this.showToast("服务器出错！");
                    changeLogin();
                }
		    
		    	
		    });
			}else{
				this.showToast("该学校不存在");
			}
		}
	}
	
	
	@Override
	public void onBlack(View v) {
		super.onBlack(v);
		this.finish();
	}
	
}

package cn.zenvomex.taokezhushou.app.api;

import android.graphics.Bitmap;

import cn.zenvomex.taokezhushou.app.bean.AReplyBean;
import cn.zenvomex.taokezhushou.app.bean.PublishBean;
import cn.zenvomex.taokezhushou.app.common.IConstants;
import cn.zenvomex.taokezhushou.app.common.PhotoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ApiClient implements IConstants{
	
	private static FinalHttp mHttpSyn = new FinalHttp();
	
	public static void imtext(String version,ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "imtext");
		params.put("version", version);
		post("https://203.0.113.1/AsForSkipClass/index.php/sundry/Index/action", params, callback);
	}
	
	public static void unbind(String uid,String sid,String type,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "unbind");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("type", type);
		post("https://203.0.113.1/AsForSkipClass/index.php/infor/Index/action", params, callBack);
	}
	public static void cancel_bl(String uid,String sid,String buid,ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "cancel_bl");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("buid", buid);
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callback);
	}
	public static void blist(String sid,String uid,String page,String pageSize,ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "blist");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("page", page);
		params.put("page_size", pageSize);
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callback);
	}
	public static void invite(String sid,String uid,String innum,String intype,String inname,ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "invite");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("innum", innum);
		params.put("intype", intype);
		params.put("inname", inname);
		post("https://203.0.113.1/AsForSkipClass/index.php/sundry/Index/action", params, callback);
	}
	
	public static void into_belist(String uid,String sid,String bid ,ClientAjaxCallback callback) {
		AjaxParams params = new AjaxParams();
		params.put("action", "into_blist");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("buid", bid);
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callback);
	}
	
	public static void report(String uid,String sid,String pid,ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "report");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("pid", pid);
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callback);
		
	}
	/**
	 * @param uid
	 * @param sid
	 * @param token
	 * @param t_time
	 * @param sinaId
	 * @param QQ
	 * @param renren
	 * @param type:sina,QQ,renren
	 * @param callback
	 */
	public static void bindingToken(String sid,String uid,String token,String t_time,String sinaId,String QQ,String renren,String type,final ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "binding_token");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("token", token);
		params.put("t_time", t_time);
		params.put("sinaId", sinaId);
		params.put("QQ", QQ);
		params.put("type", type);
		params.put("renren", renren);
		post("https://203.0.113.1/AsForSkipClass/index.php/infor/Index/action", params, callback);
	}
	
	/**
	 * 心跳接口（同步请求）<br/>
	 * sub 如果该用户为订阅者，非该用户创始非用户被订阅用，给false。该参数为字符串形式。<br/>
	 * 共有接口。
	 */
	public static String heartbeat(String uid,String sid,String pid,String sub){
		AjaxParams params = new AjaxParams();
		params.put("action", "heartbeat");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("plan", pid);
		params.put("sub", sub);
		
		String result = (String) mHttpSyn.postSync(SERVER + "/AsForSkipClass/index.php/infor/Index/action", params);
		closeClient();
		
		return result;
	}
	
	/**
	 * 同步修改用户信息，返回服务器响应
	 * @param uid
	 * @param sid
	 * @param params
	 */
	public static String modifyInfo(String uid,String sid,Map<String, String> params ){
		
		AjaxParams mParams = new AjaxParams(params);
		mParams.put("action", "edit_infor");
		mParams.put("uid", uid);
		mParams.put("sid", sid);
		FinalHttp fh = new FinalHttp();

		String result = (String) fh.postSync(SERVER + "/AsForSkipClass/index.php/infor/Index/action", mParams);
		closeClient();
		
		return result;
	}
	
	public static void getNewSchool(String version,final ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "get_n_school");
		params.put("version", version);
		post("https://203.0.113.1/AsForSkipClass/index.php/user/Index/action", params, callBack);
	}
	public static void appCredit(String uid,String sid,String credit,ClientAjaxCallback Callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "app_credit");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("credit", credit);
		post("https://203.0.113.1/AsForSkipClass/index.php/credit/Index/action", params, Callback);
	}
	public static void sub_add(String uid,String sid,String intro,Bitmap bitmap,String sina,String QQ,String renren,ClientAjaxCallback callback) {
		AjaxParams params = new AjaxParams();
		params.put("action", "sub_add");
		params.put("uid", uid);
		params.put("sid", sid);
		if (bitmap!=null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 73, baos);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			params.put("$_FILES", bais);
		}
		params.put("intro", intro);
		params.put("sina", sina);
		params.put("renren", renren);
		params.put("QQ", QQ);
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callback);
    }
	public static void praise(String uid,String sid,String pid,ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "ini_praise");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("pid", pid);
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callback);
	}

	public static void my_credit(String uid,String sid,ClientAjaxCallback Callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "my_credit");
		params.put("uid", uid);
		params.put("sid", sid);
		post("https://203.0.113.1/AsForSkipClass/index.php/credit/Index/action", params, Callback);
	}
	
	public static void signed(String uid,String sid,String mood,String credit,String lat,String lng,String sina,String QQ,String renren,ClientAjaxCallback Callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "signed");
		params.put("mood", mood);
		params.put("credit", credit);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("sina", sina);
		params.put("QQ", QQ);
		params.put("renren", renren);
		post("https://203.0.113.1/AsForSkipClass/index.php/credit/Index/action", params, Callback);
	}
	
	public static void credit_rank(String uid,String sid,ClientAjaxCallback Callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "credit_rank");
		params.put("uid", uid);
		params.put("sid", sid);
		post("https://203.0.113.1/AsForSkipClass/index.php/credit/Index/action", params, Callback);
	}
	
	public static void getAd(String uid,String sid,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "get_ad");
		params.put("uid", uid);
		params.put("sid", sid);
		post("https://203.0.113.1/AsForSkipClass/index.php/sundry/Index/action", params, callBack);
	}
	
	public static void getCmList(String sid,String uid,String page,String page_size,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "get_cm_list");
		params.put("sid", sid);
		params.put("uid", uid);
		params.put("page", page);
		params.put("page_size", page_size);
		
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callBack);
	}
	
	public static void depSn(String sid,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "dep_sn");
		params.put("sid", sid);
		post("https://203.0.113.1/AsForSkipClass/index.php/user/Index/action", params, callBack);
	}
	
	public static void checkUpdate(String version,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "check_update");
		params.put("version", version);
		post("https://203.0.113.1/AsForSkipClass/index.php/sundry/Index/action", params, callBack);
	}
	
	public static void cancelAppley(String uid,String sid,String pid,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "cancel_apply");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("pid", pid);
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callBack);
		
	}
	
	public static void opsion(String uid,String sid,String content,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "tickling");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("content", content);
		post("https://203.0.113.1/AsForSkipClass/index.php/sundry/Index/action", params, callBack);
	}
	
	public static void uploadHead(String uid,String sid,Bitmap bitmap,ClientAjaxCallback callBack){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 73, baos);
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		uploadFile(uid, sid, "1", bais, callBack);
	}
	
	private static void uploadFile(String uid,String sid,String type,InputStream f_upload,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "upload");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("type", type);
		params.put("f_upload", f_upload,"1".equals(type)?"temp.jpg":"temp.mp3");
		post("https://203.0.113.1/AsForSkipClass/index.php/file/Index/action", params, callBack);
	}
	
	public static void getCommentList(String uid,String sid,String pid,String tosid,String page,String page_size,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "get_comment");
		params.put("page_size", page_size);
		params.put("page", page);
		params.put("pid", pid);
		params.put("sid", sid);
		params.put("uid", uid);
		if (sid == null ? tosid != null : !sid.equals(tosid))
			params.put("tosid", tosid);
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callBack);
	}
	
	public static void get_sub_comment(String uid,String sid,String pid,String page,String page_size,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "get_sub_comment");
		params.put("page_size", page_size);
		params.put("page", page);
		params.put("pid", pid);
		params.put("sid", sid);
		params.put("uid", uid);
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callBack);
	}
	
	public static void addComment(final AReplyBean replyBean,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams(replyBean.getParams());
		params.put("action", "add_comment");
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callBack);
	}
	
	public static void add_sub_comment(final AReplyBean replyBean,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams(replyBean.getParams());
		params.put("action", "add_sub_comment");
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callBack);
	}
	
	
	public static void applyClass(String uid,String sid,String pid,String puid,String tosid,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("puid", puid);
		params.put("pid", pid);
		params.put("action", "apply_class");
		params.put("tosid", tosid);
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callBack);
	}
	
	public static void pullApplyMine(String uid,String sid,String page,String page_size,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("page", page);
		params.put("page_size", page_size);
		params.put("action", "apply_mine");
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callBack);
	}
	
	public static void pullSubList(String sid,String uid,String page,String page_size,ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("action","get_sub_list");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("page", page);
		params.put("page_size", page_size);
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callback);
	}
	
	public static void pullPlan(String uid,String sid,String page,String page_size,ClientAjaxCallback callback){
		AjaxParams params = new  AjaxParams();
		params.put("action", "get_plan_list");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("page", page);
		params.put("page_size", page_size);
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callback);
	}
    
	public static void pullLocalPlan(String uid,String sid,String page,String page_size,String lat,String lng,String radius,ClientAjaxCallback callback){
		AjaxParams params = new  AjaxParams();
		params.put("action", "ser_local_plan");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("page", page);
		params.put("page_size", page_size);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("radius", radius);
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callback);
	}
	
	public static void pullMyApply(String uid,String sid,String page,String page_size,ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("action", "my_apply");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("page", page);
		params.put("page_size", page_size);
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callback);
	}
	
	public static void publishPlan(PublishBean bean,String sina,String QQ,String renren,ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams(bean.getParms());
		params.put("action", "add_plan");
		params.put("sina", sina);
		params.put("renren", renren);
		params.put("QQ", QQ);
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callBack);
	}
	
	public static void login(Map< String, String> params,ClientAjaxCallback callBack){
		AjaxParams mParams = new AjaxParams(params);
		mParams.put("action", "login");
		post("https://203.0.113.1/AsForSkipClass/index.php/user/Index/action", mParams, callBack);
	}
	
	public static void register(Map<String, String> params ,ClientAjaxCallback callBack){
		AjaxParams mParams = new AjaxParams(params);
		mParams.put("action", "reg");
		
		post("https://203.0.113.1/AsForSkipClass/index.php/user/Index/action", mParams, callBack);
	}
	
	public static void validatePhone(String phone ,ClientAjaxCallback callBack){
		AjaxParams params=new AjaxParams();
		params.put("action", "rep_phone");
		params.put("phone", phone);
		post("https://203.0.113.1/AsForSkipClass/index.php/user/Index/action", params, callBack);
	}
	
	public static void modifyInfo(String uid,String sid,Map<String, String> params ,ClientAjaxCallback callBack){
		AjaxParams mParams = new AjaxParams(params);
		mParams.put("action", "edit_infor");
		mParams.put("uid", uid);
		mParams.put("sid", sid);
		post("https://203.0.113.1/AsForSkipClass/index.php/infor/Index/action", mParams, callBack);
	}
	
	public static void getMyUserInfo(String uid,String sid,ClientAjaxCallback callBack){
		AjaxParams params=new AjaxParams();
		params.put("action", "get_infor");
		params.put("uid", uid);
		params.put("touid", uid);
		params.put("sid", sid);
		post("https://203.0.113.1/AsForSkipClass/index.php/infor/Index/action", params, callBack);
	}
	
	public static void getUserInfo(String sid,String touid,String uid,ClientAjaxCallback callBack){
		AjaxParams params=new AjaxParams();
		params.put("action", "get_infor");
		params.put("uid", uid);
		params.put("touid", touid);
		params.put("sid", sid);
		post("https://203.0.113.1/AsForSkipClass/index.php/infor/Index/action", params, callBack);
	}
	
	private final static void post(String url,AjaxParams params,ClientAjaxCallback callback){
		FinalHttp fh = new FinalHttp();
		fh.post(url.replace(SERVER_NAMED, SERVER), params,callback);
	}
	/**
	 * 关闭请求载体（当前不做任何操作）
	 */
	public static void closeClient(){
	}
	
	/**
	 * 删除计划
	 * @param sid
	 * @param uid
	 * @param pid
	 * @param callBack
	 */
	public final static void Delplan(String sid,String uid,String pid,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "del_plan");
		params.put("sid", sid);
		params.put("uid", uid);
		params.put("pid", pid);
		post("https://203.0.113.1/AsForSkipClass/index.php/plan/Index/action", params, callBack);
	}
	/**
	 * 删除话题
	 * @param sid
	 * @param uid
	 * @param pid
	 * @param callBack
	 */
	public final static void delSub(String sid,String uid,String pid,ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "del_sub");
		params.put("sid", sid);
		params.put("uid", uid);
		params.put("pid", pid);
		post("https://203.0.113.1/AsForSkipClass/index.php/sub/Index/action", params, callBack);
	}
	
	/*
	 * update UserInfo
	 */
	
	public static void editBackLogo(String uid,String sid,Bitmap bm,ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("file", PhotoUtils.getBitmapInputStream(bm));
		infoUrlPost("edit_backlogo", uid, sid, params, callback);
	}
	
	public static void editSign(String uid,String sid,String signature, ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("action", "edit_sign");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("signature", signature);
		post("https://203.0.113.1/AsForSkipClass/index.php/infor/Index/action", params, callBack);
		
	}
	public static void eidtSchool(String uid,String sid,String school, ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("action", "edit_s");
		params.put("school", school);
		post("https://203.0.113.1/AsForSkipClass/index.php/user/Index/action", params, callBack);
	}
	public static void editPhoneNum(String uid,String sid,String tel_type,String phone, ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("action", "edit_phone");
		params.put("tel_type", tel_type);
		params.put("phone", phone);
		post("https://203.0.113.1/AsForSkipClass/index.php/infor/Index/action", params, callBack);
	}
	
	private static void infoUrlPost(final String action,String uid,String sid,AjaxParams params,ClientAjaxCallback callback){
		params.put("action", action);
		params.put("uid", uid);
		params.put("sid", sid);
		post("https://203.0.113.1/AsForSkipClass/index.php/infor/Index/action", params, callback);
	}
	
	public static class ClientAjaxCallback extends AjaxCallBack<String>{

		@Override
		public void onStart() {
			closeClient();
			super.onStart();
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			closeClient();
			super.onFailure(t, strMsg);
		}

		@Override
		public void onSuccess(String t) {
			closeClient();
			super.onSuccess(t);
		}
		
		
	}
}

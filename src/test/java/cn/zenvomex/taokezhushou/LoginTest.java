package cn.zenvomex.taokezhushou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import cn.zenvomex.taokezhushou.app.bean.LoginType;
import cn.zenvomex.taokezhushou.app.bean.RegisterBean;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.ui.DepSelectActivity;
import cn.zenvomex.taokezhushou.app.ui.GradeSelectActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;
import cn.zenvomex.taokezhushou.app.ui.LoginActivity;
import cn.zenvomex.taokezhushou.app.ui.PhoneActivity;
import cn.zenvomex.taokezhushou.app.ui.SchoolSelectActivity;
import cn.zenvomex.taokezhushou.app.ui.SchoolSelectActivity1;

import com.renn.rennsdk.StandInRennAccount;
import com.tencent.tauth.StandInQQAccount;
import com.weibo.sdk.android.StandInWeiboAccount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Sign in and register: the login screen, then phone, school, department and grade.
 */
public class LoginTest extends AppTestBase {

	private LoginActivity tap(int platform) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(platform).performClick();
		return login;
	}

	private static void next(Activity activity) {
		activity.findViewById(R.id.next_btn).performClick();
	}

	private static void pick(Activity activity, int row) {
		((ListView) activity.findViewById(R.id.base_list)).performItemClick(null, row, row);
		idle(0);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i).toString());
		}
		return rows;
	}

	/** Phone, school (picked from what "大学" finds), first department, grade; ends on the tab host. */
	private List<Activity> register(Intent toPhone, String phoneNo) {
		List<Activity> screens = new ArrayList<Activity>();
		PhoneActivity phone = launch(toPhone);
		type(phone, R.id.phone_num_edit, phoneNo);
		next(phone);
		SchoolSelectActivity school = follow(SchoolSelectActivity.class);
		waitForToast("更新学校成功!");
		type(school, R.id.auto_textview, "大学");
		ListView schools = school.findViewById(R.id.base_list);
		assertEquals(View.VISIBLE, schools.getVisibility());
		assertEquals(List.of("东湖大学", "测试大学", "没有学校?反馈学校名"), rows(schools));
		pick(school, 1);
		assertEquals("测试大学", text(school, R.id.auto_textview));
		next(school);
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		DepSelectActivity dep = follow(DepSelectActivity.class);
		pick(dep, 0);
		GradeSelectActivity grade = follow(GradeSelectActivity.class);
		pick(grade, 1);
		nextStarted(IndexTabActivity.class);
		idle(0);
		screens.add(phone);
		screens.add(school);
		screens.add(dep);
		screens.add(grade);
		return screens;
	}

	private Map<String, Object> me() {
		return server.users.get(TaokeTokenBean.getInstance(app()).getUid());
	}

	@Test
	public void knownAccountSignsInToTabHost() {
		server.users.put("7", new HashMap<>(Map.of("uid", "7", "name", "小明", "school", "测试大学", "sinaId",
				StandInWeiboAccount.uid, "type", "sinaId")));
		tap(R.id.sina_btn);
		nextStarted(IndexTabActivity.class);
		assertEquals("sinaId", LoginType.getLoginType(app()));
		assertEquals(StandInWeiboAccount.token, SinaToken.getInstance(app()).getToken());
		assertEquals("7", TaokeTokenBean.getInstance(app()).getUid());
		assertEquals("1", TaokeTokenBean.getInstance(app()).getSid());
		assertEquals("小明", ((ClientApp) app()).getUserInfoBean().getName());
	}

	@Test
	public void newAccountRegistersEndToEnd() {
		StandInRennAccount.head = "http://head.example/h.jpg?size=head";
		LoginActivity login = tap(R.id.renren_btn);
		Intent toPhone = nextStarted();
		assertEquals("renren", toPhone.getStringExtra("type"));
		assertEquals("600000001", toPhone.getStringExtra("renren"));
		List<Activity> screens = register(toPhone, "13812345678");
		assertTrue(login.isFinishing());
		for (Activity screen : screens) {
			assertTrue(screen.isFinishing());
		}
		Map<String, Object> user = me();
		assertEquals("人人同学", user.get("name"));
		assertEquals("男", user.get("sex"));
		assertEquals(StandInRennAccount.head, user.get("head"));
		assertEquals("13812345678", user.get("phone"));
		assertEquals("测试大学", user.get("school"));
		assertEquals("计算机学院", user.get("department"));
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1) + "级", user.get("grade"));

		tap(R.id.renren_btn);
		nextStarted(IndexTabActivity.class);
	}

	@Test
	public void qqAndSinaAccountsRegisterWithTheirProfiles() {
		tap(R.id.qq_btn);
		register(nextStarted(), "13812345678");
		assertEquals(StandInQQAccount.nickname, me().get("name"));
		assertEquals(StandInQQAccount.openid, me().get("qqId"));

		StandInWeiboAccount.gender = "f";
		tap(R.id.sina_btn);
		register(nextStarted(), "13912345678");
		assertEquals(StandInWeiboAccount.screenName, me().get("name"));
		assertEquals("女", me().get("sex"));
	}

	@Test
	public void olderSchoolScreenWorksFromAnIntent() {
		RegisterBean bean = new RegisterBean();
		bean.setPhone("13812345678");
		SchoolSelectActivity1 school = launch(new Intent(app(), SchoolSelectActivity1.class).putExtra("data", bean));
		waitForToast("更新学校成功!");
		AutoCompleteTextView auto = school.findViewById(R.id.auto_textview);
		type(school, R.id.auto_textview, "没有学校");
		waitFor(() -> auto.getAdapter().getCount() == 1);
		// The drop-down's pick: the text becomes the entry's, then the listener hears of it.
		auto.setText(auto.getAdapter().getItem(0).toString());
		auto.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("", nextStarted().getStringExtra("sms_body"));
		next(school);
		assertEquals("该学校不存在", latestToast());
		type(school, R.id.auto_textview, "测试大学");
		next(school);
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		Intent toDep = nextStarted(DepSelectActivity.class);
		assertEquals("1", ((RegisterBean) toDep.getSerializableExtra("data")).getSid());
	}

	@Test
	public void phoneMustBeGivenWellFormedAndFree() {
		server.users.put("7", new HashMap<>(Map.of("uid", "7", "phone", "13812345678", "type", "QQ")));
		PhoneActivity phone = launch(new Intent(app(), PhoneActivity.class).putExtra("type", "QQ"));
		next(phone);
		assertEquals("请输入手机号码", latestToast());
		type(phone, R.id.phone_num_edit, "1381234");
		next(phone);
		assertEquals("手机号码格式不正确", latestToast());
		type(phone, R.id.phone_num_edit, "13812345678");
		next(phone);
		waitFor(() -> phone.findViewById(R.id.text_toast).getVisibility() == View.VISIBLE);
		assertEquals("这个手机号已经被你的QQ登陆注册过了，你可以先返回，再用QQ登陆直接登陆。", text(phone, R.id.text_toast));
	}

	@Test
	public void schoolNotInTheStoreIsRefusedAndCanBeReported() {
		SchoolSelectActivity school = launch(new Intent(app(), SchoolSelectActivity.class).putExtra("data", new RegisterBean()));
		waitForToast("更新学校成功!");
		type(school, R.id.auto_textview, "火星大学");
		assertEquals(List.of("没有学校?反馈学校名"), rows((ListView) school.findViewById(R.id.base_list)));
		next(school);
		assertEquals("该学校不存在", latestToast());
		pick(school, 0);
		latestDialog().findViewById(R.id.define_btn).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("我要反馈,学校名为#火星大学#", sms.getStringExtra("sms_body"));
	}

	@Test
	public void loginErrorReplyIsShown() {
		StandInQQAccount.openid = "";
		LoginActivity login = tap(R.id.qq_btn);
		waitForToast("登录ID为空");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}

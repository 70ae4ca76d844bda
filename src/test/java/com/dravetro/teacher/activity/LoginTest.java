/*
 * Drives the login, splash, phone-correction, agreement and password-recovery screens under
 * Robolectric against the test backend that AppTest sets up. Each test builds or follows
 * activities with next, types into fields and waits for toasts. It then checks what landed in
 * UserSP, in the local finalDb and in the server's account maps. The splash tests depend on two
 * prefs written before the splash is built, the remembered password and the auto-login flag. They
 * also depend on idling the main looper so the splash's posted work runs.
 */
package com.dravetro.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.CheckBox;

import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.util.UserSP;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTest {

	@Test
	public void splashWithoutRememberedLoginOpensLogin() {
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next(splash, LoginActivity.class);
		// The splash finishes itself once it has handed over to the login.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loginStoresProfileAndClassesThenSplashLogsInAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		login("teacher");
		assertEquals("王芳", UserSP.getUserName(app));
		assertEquals("101", UserSP.getAccountId(app));
		assertEquals("13800000001", UserSP.getPhone(app));
		// Classes are read back from the local database that login fills; this account has two.
		List<ClassInfo> classes = MyApplication.finalDb.findAll(ClassInfo.class);
		assertEquals(2, classes.size());
		assertEquals("1班", classes.get(0).getName());
		assertFalse(app.getSharedPreferences("user", 0).getAll().containsValue("123456")); // no password in the file

		// remembered: the first start of this version still opens the login, later the splash logs in by itself
		UserSP.setInputPwd(app, "123456");
		UserSP.setLoginModeAotu(app, true);
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Two seconds of looper time let the splash's delayed work run before next looks for what
		// it started.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		next(first, LoginActivity.class);
		// A second splash in the same test no longer counts as the first start of this version, so
		// it logs in by itself and opens MainActivity.
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		next(splash, MainActivity.class);
	}

	@Test
	public void splashSendsAnInvalidPhoneOnceAndAParentToTheLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserSP.getLoginModeAotu(app); // this version has started before
		UserSP.setLoginModeAotu(app, true);
		UserSP.setInputPwd(app, "123456");
		UserSP.setInputName(app, "newteacher");
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		next(splash, ModifyTelNumActivity_Step1.class);
		// The server's phone for this account reaching UserSP shows that the splash login has
		// completed. settle then lets any further work run, so the null check below proves the
		// phone screen was opened only once.
		waitFor(() -> "12100000002".equals(UserSP.getPhone(app)));
		settle();
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Only the remembered name changes, so the same password and flag now belong to a parent
		// account, which the splash sends to the login instead.
		UserSP.setInputName(app, "parent");
		WelcomeActivity parent = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		next(parent, LoginActivity.class);
	}

	@Test
	public void loginRefusals() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		// The checks trip in a fixed order. Both fields empty comes first, then the missing
		// password, then the unchecked agreement box, then the password against the server, then
		// the account type. Each step fixes one check and meets the next.
		clickGuarded(login, R.id.bt_login);
		waitForToast("请输入用户名和密码");
		type(login, R.id.et_name, "teacher");
		clickGuarded(login, R.id.bt_login);
		waitForToast("请输入密码");
		type(login, R.id.et_pwd, "wrong");
		clickGuarded(login, R.id.bt_login);
		waitForToast("请先阅读并同意用户使用协议");
		((CheckBox) login.findViewById(R.id.cb_loginagree)).setChecked(true);
		clickGuarded(login, R.id.bt_login);
		waitForToast("密码错误");
		type(login, R.id.et_name, "parent");
		type(login, R.id.et_pwd, "123456");
		clickGuarded(login, R.id.bt_login);
		waitForToast("请用教师账号登录");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void invalidPhoneMustBeChangedBySmsCode() throws Exception {
		android.app.Activity login = submitLogin("newteacher");
		ModifyTelNumActivity_Step1 step1 = next(login, ModifyTelNumActivity_Step1.class);
		type(step1, R.id.et_phonenum, "123");
		click(step1, R.id.bt_next);
		waitForToast("号码填写错误");
		type(step1, R.id.et_phonenum, "13900000009");
		click(step1, R.id.bt_next);
		ModifyTelNumActivity_Step2 step2 = next(step1, ModifyTelNumActivity_Step2.class);
		waitFor(() -> server.smsCodeFor("13900000009") != null);
		// The wrong code is chosen to differ from the one sent: if the server sent 000000, the
		// test types 111111, otherwise 000000.
		type(step2, R.id.et_code, "000000".equals(server.smsCodeFor("13900000009")) ? "111111" : "000000");
		click(step2, R.id.bt_next);
		waitForToast("验证码错误");
		type(step2, R.id.et_code, server.smsCodeFor("13900000009"));
		click(step2, R.id.bt_next);
		next(step2, MainActivity.class);
		assertEquals("13900000009", UserSP.getPhone(step2));
		// The new number is kept both in the local prefs and on the server account.
		assertEquals("13900000009", server.account("newteacher").get("telephone"));
	}

	@Test
	public void agreementShowsTheBackendPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_loginpa);
		WebviewActivity page = next(login, WebviewActivity.class);
		// The WebView's last loaded address is compared first. The same address is then fetched
		// directly to check the page text the backend serves.
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18080/agreement.html", url);
		String html = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(html.contains("用户使用协议"));
		assertEquals("用户使用协议", ((android.widget.TextView) page.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void findPasswordThenLogInWithTheNewOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_find_pwd);
		FindPwdActivity1 step1 = next(login, FindPwdActivity1.class);
		type(step1, R.id.et_account, "teacher");
		type(step1, R.id.et_vercode, "0000");
		click(step1, R.id.bt_next);
		waitForToast("验证码错误");
		// The right image code is taken from Code's shared instance and upper-cased.
		type(step1, R.id.et_vercode, com.dravetro.util.Code.getInstance().getCode().toUpperCase());
		click(step1, R.id.bt_next);
		FindPwdActivity2 step2 = next(step1, FindPwdActivity2.class);
		click(step2, R.id.bt_next);
		waitForToast("请点击获取验证码");
		click(step2, R.id.tv_vercode);
		waitForToast("验证码发送成功!");
		// SMS codes go to the account's phone, which is 13800000001 for this account.
		type(step2, R.id.et_vercode, server.smsCodeFor("13800000001"));
		click(step2, R.id.bt_next);
		FindPwdActivity3 step3 = next(step2, FindPwdActivity3.class);
		type(step3, R.id.et_pwd, "654321");
		type(step3, R.id.et_pwd2, "654320");
		click(step3, R.id.bt_next);
		waitForToast("两次输入的密码不一致");
		type(step3, R.id.et_pwd2, "654321");
		click(step3, R.id.bt_next);
		FindPwdActivity4 done = next(step3, FindPwdActivity4.class);
		click(done, R.id.bt_login);
		LoginActivity again = next(done, LoginActivity.class);
		assertEquals("654321", ((android.widget.TextView) again.findViewById(R.id.et_pwd)).getText().toString());
		// The server keeps the MD5 of the new password, not the password itself.
		assertEquals(com.dravetro.util.MD5.md5("654321"), server.account("teacher").get("password"));
	}
}

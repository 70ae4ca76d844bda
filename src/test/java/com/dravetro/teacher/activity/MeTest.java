/*
 * Covers the 我 tab and the screens it opens under Robolectric, using AppTest's test backend and
 * helpers. rows waits until the server's message items are in the local database, then switches to
 * the tab. It waits for Fragment4's list to hold the five built-in rows plus one per server item.
 * tap, profile and settings build on it to reach a row's screen. The tests then edit through the
 * opened activities and compare the screen with UserSP and with the server's live account map from
 * stored; some log in again to see the values reload.
 */
package com.dravetro.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.Map;

import com.dravetro.im.FriendPhotoActivity;
import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.MediaStoreProvider;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.fragment.Fragment4;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.webview.NewWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MeTest extends AppTest {

	/** The 我 tab's rows, once the server's message items are in. */
	static ListView rows(MainActivity main) {
		waitFor(() -> !MyApplication.finalDb.findAll(com.dravetro.teacher.bean.AppButton.class).isEmpty());
		main.findViewById(R.id.rb_me).performClick();
		// A one-element array lets the lambda keep the list it found, since a lambda can only
		// capture effectively final locals.
		ListView[] lv = new ListView[1];
		// The fragment, its list and the row count must all be in place. With one extra server
		// item, as the first test adds, the list is complete at six rows.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Fragment4
				&& (lv[0] = ((Fragment4) main.getSupportFragmentManager().findFragmentById(R.id.content)).view.findViewById(R.id.lv)) != null
				&& lv[0].getCount() == 5 + server.table("msgItems").size());
		return lv[0];
	}

	/** Taps the row named name. */
	@SuppressWarnings("unchecked")
	static void tap(ListView lv, String name) {
		// Every row whose msgItemName matches is clicked, with a null view and its own position; a
		// name with no row clicks nothing.
		for (int i = 0; i < lv.getCount(); i++)
			if (name.equals(((Map<String, Object>) lv.getItemAtPosition(i)).get("msgItemName"))) lv.performItemClick(null, i, 0);
	}

	static UserInfoActivity profile(MainActivity main) {
		ListView lv = rows(main);
		Fragment4 me = (Fragment4) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// Waiting for the org line to fill in means the profile has been fetched before 个人信息 is
		// opened.
		waitFor(() -> !text(me.view, R.id.tv_userOrg).isEmpty());
		tap(lv, "个人信息");
		return next(main, UserInfoActivity.class);
	}

	static SettingActivity settings(MainActivity main) {
		tap(rows(main), "设置");
		return next(main, SettingActivity.class);
	}

	static Map<String, Object> stored(String account) {
		// This is the backend's own map for the account, so tests can also put values into it
		// before logging in.
		return server.account(account);
	}

	@Test
	public void meTabShowsTheTeacherAndOpensEachRow() throws Exception {
		// The item has an empty address and icon and becomes row 5, after the five built-in rows.
		server.table("msgItems").add(new java.util.HashMap<String, Object>(Map.of("msgItemName", "校园公告", "msgItemUrl", "", "iconUrl", "", "isUnread", 0)));
		MainActivity main = login("teacher");
		ListView lv = rows(main);
		assertEquals("校园公告", text(row(lv, 5), R.id.tv)); // a server row with no address
		waitFor(() -> "3".equals(text(main, R.id.tv_badge_me)) && "实验小学".equals(text(main, R.id.tv_userOrg)));
		tap(lv, "成长档案");
		NewWebViewActivity page = next(main, NewWebViewActivity.class);
		assertEquals("http://127.0.0.1:18080/pages/growth.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		tap(lv, "我的资源");
		next(main, MyresourcesActivity.class);
		tap(lv, "我的动态");
		// FriendPhotoActivity receives the logged-in account id 101 in its accountId extra.
		assertEquals("101", next(main, FriendPhotoActivity.class).getIntent().getStringExtra("accountId"));
		tap(lv, "设置");
		next(main, SettingActivity.class);
	}

	@Test
	public void profileEditsAreStoredAndShownAgain() throws Exception {
		UserInfoActivity info = profile(login("teacher"));
		assertEquals("语文组,教务处", text(info, R.id.userinfo_teacherdepartment));
		assertEquals("一年级1班,二年级3班", text(info, R.id.userinfo_teacherclass));
		// The id number is masked between its first six and last four characters:
		// 330100198503120011 shows as 330100, then eight stars, then 0011.
		assertEquals("330100********0011", text(info, R.id.userinfo_teacherIdCard));

		click(info, R.id.userinfo_teachernativeplace);
		UpdateUserInfoActivity edit = next(info, UpdateUserInfoActivity.class);
		type(edit, R.id.updateuserinfo_nativeplace, "宁波");
		click(edit, R.id.tv_right);
		waitFor(edit::isFinishing);
		// The education row is opened only after both the education pref and the uilist pref hold
		// values.
		waitFor(() -> UserSP.getEducation(info) != null && !com.dravetro.util.SPUtils.get(info, "uilist", "").toString().isEmpty());
		click(info, R.id.userinfo_teachereducation);
		edit = next(info, UpdateUserInfoActivity.class);
		ListView choices = edit.findViewById(R.id.updateuserinfo_listview);
		// Row 2 of the choices is the value that must come back as 硕士 below.
		row(choices, 2).findViewById(R.id.tv1).performClick();
		waitFor(edit::isFinishing);
		click(info, R.id.userinfo_teacherbirthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so (1986, 4, 7) is 7 May, and the server stores 1986-5-7
		// without zero padding.
		date.updateDate(1986, 4, 7);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1986-5-7".equals(stored("teacher").get("birthDate")));

		assertEquals("宁波", stored("teacher").get("hometown"));
		assertEquals("硕士", stored("teacher").get("education"));
		// Logging in again and reopening the profile shows that the three values come back from
		// the server, not from the edited screens.
		Activity again = profile(login("teacher"));
		assertEquals("宁波", text(again, R.id.userinfo_teachernativeplace));
		assertEquals("硕士", text(again, R.id.userinfo_teachereducation));
		assertEquals("1986-5-7", text(again, R.id.userinfo_teacherbirthday));
	}

	@Test
	public void profileFieldChecksShowTheirMessages() throws Exception {
		UserInfoActivity info = profile(login("teacher"));
		click(info, R.id.userinfo_teacherIdCard);
		UpdateUserInfoActivity id = next(info, UpdateUserInfoActivity.class);
		click(id, R.id.tv_right);
		waitForToast("身份证号码格式不合法");
		// Seventeen digits give the too-few-digits message. The empty save before it gives the
		// format message, and the emptied field after it gives the cannot-be-empty message.
		type(id, R.id.updateuserinfo_idcard, "33010019850312001");
		click(id, R.id.tv_right);
		waitForToast("亲,身份证号码位数不足哦");
		type(id, R.id.updateuserinfo_idcard, "");
		click(id, R.id.tv_right);
		waitForToast("亲,身份证号码不能为空哦");
		click(info, R.id.userinfo_teachernativeplace);
		UpdateUserInfoActivity home = next(info, UpdateUserInfoActivity.class);
		// A single space counts as empty for the native-place field.
		type(home, R.id.updateuserinfo_nativeplace, " ");
		click(home, R.id.tv_right);
		waitForToast("亲,所填信息不能为空哦");
		click(info, R.id.userinfo_teacheremail);
		UpdateEmailActivity email = next(info, UpdateEmailActivity.class);
		type(email, R.id.update_el_et, "wang@");
		click(email, R.id.update_el_btn);
		waitForToast("邮箱格式不正确");
		// None of the refused edits reached the server's id number.
		assertEquals("330100198503120011", stored("teacher").get("idCard"));
	}

	@Test
	public void phoneAndEmailChangesNeedTheirCodes() throws Exception {
		UserInfoActivity info = profile(login("teacher"));
		click(info, R.id.userinfo_phone);
		UpdatePhoneActivityStep1 old = next(info, UpdatePhoneActivityStep1.class);
		// Changing the number takes two codes. The first is sent to the old number on step 1 and
		// the second to the new number on step 2, which refuses a submit without it.
		click(old, R.id.updatephone_step1_codebtn);
		waitForToast("验证码发送成功!");
		type(old, R.id.updatephone_step1_etcode, server.smsCodeFor("13800000001"));
		click(old, R.id.updatephone_step1_btnpost);
		UpdatePhoneActivityStep2 fresh = next(old, UpdatePhoneActivityStep2.class);
		type(fresh, R.id.updatephone_step2_etphone, "13900000009");
		click(fresh, R.id.updatephone_step2_btnpost);
		waitForToast("请输入验证码");
		click(fresh, R.id.updatephone_step2_codebtn);
		waitForToast("验证码发送成功!");
		type(fresh, R.id.updatephone_step2_etcode, server.smsCodeFor("13900000009"));
		click(fresh, R.id.updatephone_step2_btnpost);
		waitFor(fresh::isFinishing);
		assertEquals("13900000009", stored("teacher").get("telephone"));
		// Both the server and UserSP carry the new number once step 2 finishes.
		assertEquals("13900000009", UserSP.getPhone(info));

		click(info, R.id.userinfo_teacheremail);
		UpdateEmailActivity email = next(info, UpdateEmailActivity.class);
		type(email, R.id.update_el_et, "wang@new.example");
		click(email, R.id.update_el_btn);
		waitFor(email::isFinishing);
		assertEquals("wang@new.example", stored("teacher").get("email"));

		// With the local phone emptied, the same row opens the bind screen instead of the change
		// flow.
		UserSP.setPhone(info, "");
		click(info, R.id.userinfo_phone);
		BindPhoneActivity bind = next(info, BindPhoneActivity.class);
		// A seven-digit number is refused before any code is sent.
		type(bind, R.id.bindphone_etphone, "1390000");
		click(bind, R.id.bindphone_codebtn);
		waitForToast("请输入正确的手机号码");
		type(bind, R.id.bindphone_etphone, "13700000007");
		click(bind, R.id.bindphone_codebtn);
		waitForToast("验证码发送成功!");
		type(bind, R.id.bindphone_etcode, server.smsCodeFor("13700000007"));
		click(bind, R.id.bindphone_btnpost);
		waitForToast("绑定成功");
		assertEquals("13700000007", stored("teacher").get("telephone"));
	}

	@Test
	public void avatarComesFromTheCameraSquaredOrFromTheAlbum() throws Exception {
		UserInfoActivity info = profile(login("teacher"));
		click(info, R.id.userinfo_imagehead_rl);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
		ClipPictrueActivity camera = next(info, ClipPictrueActivity.class);
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		// The capture intent's EXTRA_OUTPUT Uri names the file a camera would write. The test
		// writes a 60x40 PNG there itself and then returns RESULT_OK to the screen.
		try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		waitForToast("头像修改成功");
		String avatar = String.valueOf(stored("teacher").get("resCenterImage"));
		assertEquals(avatar, UserSP.getUserImage(info));
		// The avatar address points into the backend's file store, and UserSP holds the same
		// value.
		assertTrue(avatar.startsWith("http://127.0.0.1:18080/files/"));

		// The photo is added to the fake gallery before the album opens, so the album's query
		// returns it.
		String photo = MediaStoreProvider.addImage();
		click(info, R.id.userinfo_imagehead_rl);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_albums).performClick();
		SelectImageSingleActivity album = next(info, SelectImageSingleActivity.class);
		android.widget.GridView images = album.findViewById(R.id.gv);
		// Grid items are file paths; the loop below stops at the added photo's index.
		int at = 0;
		while (!photo.equals(images.getAdapter().getItem(at))) at++;
		images.performItemClick(null, at, 0);
		waitFor(album::isFinishing);
		// Picking from the album replaces the camera avatar both on the server and in UserSP.
		assertFalse(avatar.equals(stored("teacher").get("resCenterImage")));
		assertEquals(stored("teacher").get("resCenterImage"), UserSP.getUserImage(info));
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		MainActivity main = login("teacher");
		tap(rows(main), "密码管理");
		ModifyPassword change = next(main, ModifyPassword.class);
		type(change, R.id.et_oldpwd, "654321");
		// submit is called directly with a null view. Its checks run in order: the old password,
		// then the new password's format, then the repeat.
		change.submit(null);
		waitForToast("请输入正确的原密码");
		type(change, R.id.et_oldpwd, "123456");
		type(change, R.id.et_newpwd1, "abc");
		change.submit(null);
		waitForToast("新密码格式不正确");
		// abc is refused as a new password, while abc12345 passes.
		type(change, R.id.et_newpwd1, "abc12345");
		type(change, R.id.et_newpwd2, "abc12346");
		change.submit(null);
		waitForToast("两次输入的新密码不一致");
		type(change, R.id.et_newpwd2, "abc12345");
		change.submit(null);
		waitFor(change::isFinishing);
		assertEquals("", UserSP.getInputPwd(change)); // not remembered at login, so not now either

		// The next login with the new password reaches MainActivity.
		next(submitLogin("teacher", "abc12345"), MainActivity.class);
	}

	@Test
	public void firstLoginWalksThroughTheProfileWizard() throws Exception {
		stored("teacher").put("idCard", "110101800101123"); // an old 15-digit number
		Activity login = submitLogin("teacher");
		UserInfoAccountActivity account = next(login, UserInfoAccountActivity.class);
		assertEquals("teacher", text(account, R.id.userinfo_accountid));
		click(account, R.id.userinfo_next);
		UserInfoPersonActivity person = next(account, UserInfoPersonActivity.class);
		// The 15-digit number keeps its first six and last four digits and still shows exactly
		// eight stars between them, though only five digits are hidden.
		assertEquals("110101********1123", text(person, R.id.userinfo_teacherIdCard));
		click(person, R.id.tv_right);
		next(person, MainActivity.class);
		// The wizard is not shown again on the next login.
		next(submitLogin("teacher"), MainActivity.class);
	}

	@Test
	public void sentFeedbackShowsWithItsRepliesAndUnreadClears() throws Exception {
		MainActivity main = login("teacher");
		ListView lv = rows(main);
		SettingActivity settings = settings(main);
		click(settings, R.id.tv_feedback);
		FeekbackActivity send = next(settings, FeekbackActivity.class);
		click(send, R.id.bt_next);
		waitForToast("请输入意见反馈内容");
		type(send, R.id.et_content, "希望增加夜间模式");
		click(send, R.id.bt_next);
		waitForToast("提交成功");

		// One unread feedback is set before the list opens. Opening the list must bring the count
		// back to 0 and mark the server's first feedback read.
		MyApplication.getInstance().setMsgNotReadCount_feedback(1);
		tap(lv, "我的反馈");
		MyFeedbackActivity mine = next(main, MyFeedbackActivity.class);
		ListView list = mine.findViewById(R.id.lv);
		// Only data rows count: headers and footers are subtracted from the adapter's total.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		assertEquals("希望增加夜间模式", text(row(list, 0), R.id.item_feedback_content1));
		assertEquals("已扩容服务器", text(row(list, 1), R.id.item_feedback_content2));
		waitFor(() -> MyApplication.getInstance().getMsgNotReadCount_feedback() == 0);
		assertEquals(1, server.table("feedbacks").get(0).get("isRead"));
	}

	@Test
	public void settingsShowAboutUsFaqAndShare() throws Exception {
		// Ten extra FAQs join the two already on the server. With ten rows on the first page, the
		// second page brings the remaining two, so 问题10 lands at index 11.
		for (int i = 1; i <= 10; i++) server.table("faqs").add(new java.util.HashMap<String, Object>(Map.of("title", "问题" + i, "content", "答")));
		SettingActivity settings = settings(login("teacher"));
		click(settings, R.id.tv_about);
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		waitFor(() -> "实验小学家校平台".equals(text(about, R.id.tv_us).trim()));
		click(settings, R.id.tv_help);
		HelpActivity help = next(settings, HelpActivity.class);
		ListView faq = help.findViewById(R.id.lv);
		waitFor(() -> faq.getAdapter().getCount() - faq.getHeaderViewsCount() - faq.getFooterViewsCount() == 10);
		assertEquals("忘记密码怎么办？", text(row(faq, 0), R.id.tv_question));
		help.onLoadMore(); // the second page follows the first
		waitFor(() -> faq.getAdapter().getCount() - faq.getHeaderViewsCount() - faq.getFooterViewsCount() == 12);
		assertEquals("问题10", text(row(faq, 11), R.id.tv_question));

		click(settings, R.id.tv_share);
		ShareActivity share = next(settings, ShareActivity.class);
		// The share icon is clicked again on every poll until the latest alert is the 分享到 panel.
		waitFor(() -> {
			share.findViewById(R.id.iv_teacher).performClick();
			AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
			return panel != null && "分享到".equals(String.valueOf(shadowOf(panel).getTitle()));
		});
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// The shared text must begin with the three lines checked here; the list of platforms
		// follows in the same panel.
		assertTrue(((android.widget.TextView) shadowOf(panel).getView()).getText().toString()
				.startsWith("教师版\n王芳给您分享了教师版APP\nhttp://127.0.0.1:18080/pages/growth.html"));
		assertTrue(panel.getListView().getAdapter().getCount() > 0); // the platforms beside the shared text
	}

	@Test
	public void modulesAndAppsAreKeptPerAccount() throws Exception {
		SettingActivity settings = settings(login("teacher"));
		click(settings, R.id.tv_module);
		AppManagementActivity modules = next(settings, AppManagementActivity.class);
		android.widget.GridView shown = modules.findViewById(R.id.visible_menu);
		// Five taps on position 0 leave one module shown; the sixth tap is refused because at
		// least one module must stay.
		for (int i = 0; i < 5; i++) shown.performItemClick(null, 0, 0);
		assertEquals(1, shown.getCount());
		shown.performItemClick(null, 0, 0);
		waitForToast("请至少保留一个常用模块！");
		click(modules, R.id.tv_right);
		waitFor(modules::isFinishing);
		// Saving stores the remaining module's code both on the server and in UserSP.
		assertEquals("6", stored("teacher").get("modelCodeList"));
		assertEquals("6", UserSP.getAppManagement(modules));

		click(settings, R.id.tv_apps);
		AppManagementActivity2 apps = next(settings, AppManagementActivity2.class);
		ListView lv = apps.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		// Row 0 shows 默认 as its action. After row 1 is removed, it shows 添加 once the list is
		// opened again.
		assertEquals("默认", text(row(lv, 0), R.id.tv_action));
		row(lv, 1).findViewById(R.id.tv_action).performClick();
		waitForToast("移除成功");
		click(settings, R.id.tv_apps);
		ListView again = next(settings, AppManagementActivity2.class).findViewById(R.id.lv);
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 4);
		assertEquals("添加", text(row(again, 1), R.id.tv_action));
	}

	@Test
	public void logoutReturnsToLoginWithoutAutoLogin() throws Exception {
		SettingActivity settings = settings(login("teacher"));
		click(settings, R.id.tv_logout);
		confirm();
		next(settings, LoginActivity.class);
		// Logging out through the confirm dialog clears the auto-login flag, so the splash would
		// not log in by itself.
		assertFalse(UserSP.getLoginModeAotu(settings));
	}
}

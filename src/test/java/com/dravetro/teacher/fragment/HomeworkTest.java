/*
 * Covers the teacher's homework list under the message tab and the screens it opens: filtering by
 * class, which teacher may delete, the detail screen's replies, the read and feedback status
 * screens, sending feedback with a photo, commenting on a parent's reply, and refreshing after a
 * push. msgTab opens the tab and waits until Fragment3's child list has data. The tests then click
 * rows and follow each started screen with next. Finished screens hand their results back through
 * direct onActivityResult or receiveResult calls, and the server's copy is checked with
 * message(id).
 */
package com.dravetro.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.XListViewFragment;
import com.dravetro.teacher.activity.HomeWorkFeedBackActivity;
import com.dravetro.teacher.activity.HomeWorkFeedBackInfoActivity;
import com.dravetro.teacher.activity.HomeWorkInfoActivity;
import com.dravetro.teacher.activity.HomeworkConfirmActivty;
import com.dravetro.teacher.activity.MainActivity;
import com.dravetro.teacher.activity.SelectImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeworkTest extends AppTest {

	/** The 家校信息 tab of main, once its child (homework or school messages) has loaded. */
	static <T extends XListViewFragment<?>> T msgTab(MainActivity main) {
		// Clicking rb_msg makes Fragment3 the content fragment; its child list is attached only
		// after that.
		main.findViewById(R.id.rb_msg).performClick();
		Fragment3[] tab = new Fragment3[1];
		waitFor(() -> (tab[0] = (Fragment3) main.getSupportFragmentManager().findFragmentById(R.id.content)) != null
				&& tab[0].getChildFragmentManager().findFragmentById(R.id.fragment_container) != null);
		// The unchecked cast lets each caller receive the child as the list type it expects;
		// SchoolMsgTest starts from the homework list through this.
		@SuppressWarnings("unchecked")
		T list = (T) tab[0].getChildFragmentManager().findFragmentById(R.id.fragment_container);
		// Waits for both lv and data, since the list fills asynchronously after it is attached.
		waitFor(() -> list.lv != null && !list.getmData().isEmpty());
		return list;
	}

	@Test
	public void listShowsMyHomeworkAndFiltersByClass() throws Exception {
		Fragment3_Homework list = msgTab(login("teacher"));
		// Row 0 is the teacher's one homework, with two students still unconfirmed.
		View row = row(list.lv, 0);
		assertEquals("王老师", text(row, R.id.tv_teacher_name));
		assertEquals("发送给:一年级1班", text(row, R.id.tv_receiveName));
		assertEquals("完成练习册第10页", text(row, R.id.tv_content));
		assertEquals("2人未确认", text(row, R.id.tv_read_count));

		list.view.findViewById(R.id.tv_select).performClick();
		ListView classes = list.view.findViewById(R.id.lv_select);
		// The picker offers three entries: entry 2 has no homework and empties the list, and entry
		// 1 brings back one row.
		assertEquals(3, classes.getAdapter().getCount());
		classes.performItemClick(null, 2, 0);
		waitFor(() -> list.getmData().isEmpty());
		assertEquals("二年级3班", text(list.view, R.id.tv_select));
		classes.performItemClick(null, 1, 0);
		waitFor(() -> list.getmData().size() == 1);
	}

	/** The row of the homework that says content, in list filtered to the class at position at of its picker. */
	static View rowOf(Fragment3_Homework list, int at, String content) {
		list.view.findViewById(R.id.tv_select).performClick();
		((ListView) list.view.findViewById(R.id.lv_select)).performItemClick(null, at, 0);
		// Two rows are expected because the test below adds a second homework to this class before
		// logging in.
		waitFor(() -> list.getmData().size() == 2);
		// Rows are rebuilt through row for each index, and the one whose tv_content matches is
		// returned.
		for (int i = 0; i < list.getmData().size(); i++)
			if (content.equals(text(row(list.lv, i), R.id.tv_content))) return row(list.lv, i);
		throw new AssertionError(content);
	}

	@Test
	public void onlyTheHeadTeacherDeletesAnotherTeachersHomeworkToHisClass() throws Exception {
		// The copy of message 5001 becomes a second homework, 5006, in the same class, created by
		// user 102 and with its own content.
		Map<String, Object> his = new java.util.HashMap<String, Object>(message(5001));
		his.put("id", 5006.0);
		his.put("creator", 102.0);
		his.put("content", "抄写生字");
		server.messages().add(his);
		server.account("newteacher").put("telephone", "13800000002");

		View notHis = rowOf(msgTab(login("newteacher")), 1, "完成练习册第10页");
		// For newteacher, delete on another teacher's homework must open no dialog, so the latest
		// dialog stays the same object.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		notHis.findViewById(R.id.tv_delete).performClick();
		assertEquals(before, ShadowDialog.getLatestDialog());

		// Logged in as teacher, deleting 5006 needs a confirmation and then removes it from the
		// server.
		rowOf(msgTab(login("teacher")), 1, "抄写生字").findViewById(R.id.tv_delete).performClick();
		confirm();
		waitFor(() -> message(5006) == null);
	}

	@Test
	public void detailDeletesAReplyThenTheHomework() throws Exception {
		MainActivity main = login("teacher");
		Fragment3_Homework list = msgTab(main);
		row(list.lv, 0).findViewById(R.id.ll).performClick();
		HomeWorkInfoActivity detail = next(main, HomeWorkInfoActivity.class);
		waitFor(() -> "共1条反馈".equals(text(detail, R.id.tv_reply_count)));
		ListView replies = detail.findViewById(R.id.lv);
		assertEquals("已完成", text(row(replies, 0), R.id.tv_content));
		// The long-click listener is called directly, and item 0 of the menu it raises deletes the
		// reply.
		replies.getOnItemLongClickListener().onItemLongClick(replies, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> replies.getAdapter().getCount() == 0);
		assertTrue(((List<?>) message(5001).get("replies")).isEmpty());

		click(detail, R.id.btnRight);
		confirm();
		waitFor(detail::isFinishing);
		assertEquals(null, message(5001));
		// main started the detail screen for a result; replaying that result on main makes the
		// list reload without the deleted homework.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> list.getmData().isEmpty());
	}

	@Test
	public void readConfirmationListsWhoHasAndHasNotRead() throws Exception {
		MainActivity main = login("teacher");
		Fragment3_Homework list = msgTab(main);
		row(list.lv, 0).findViewById(R.id.tv_read_count).performClick();
		HomeworkConfirmActivty confirm = next(main, HomeworkConfirmActivty.class);
		// The two buttons count 2 unconfirmed and 1 confirmed students, and the unconfirmed list
		// starts with 小红.
		assertEquals("未确认(2)", text(confirm, R.id.btn_0));
		assertEquals("已确认(1)", text(confirm, R.id.btn_1));
		waitFor(() -> ((ListView) confirm.findViewById(R.id.lv)).getAdapter().getCount() == 2);
		assertEquals("小红", text(row(confirm.findViewById(R.id.lv), 0), R.id.tv_name));
		click(confirm, R.id.btn_1);
		// Either a tv_confirm_time view or the single 小明 row ends the wait; the assert then
		// insists on the row.
		waitFor(() -> confirm.findViewById(R.id.tv_confirm_time) != null || hasRow(confirm, "小明"));
		assertTrue(hasRow(confirm, "小明"));
	}

	@Test
	public void feedbackStatusListsWhoHasAndHasNotAnswered() throws Exception {
		MainActivity main = login("teacher");
		row(((Fragment3_Homework) msgTab(main)).lv, 0).findViewById(R.id.ll).performClick();
		HomeWorkInfoActivity detail = next(main, HomeWorkInfoActivity.class);
		click(detail, R.id.tv_feedback_count);
		HomeWorkFeedBackInfoActivity status = next(detail, HomeWorkFeedBackInfoActivity.class);
		// The status screen opens on the not-answered tab, listing two students, while btn_1
		// already counts one answer.
		waitFor(() -> "已反馈(1)".equals(text(status, R.id.btn_1)) && ((ListView) status.findViewById(R.id.lv)).getCount() == 2);
		assertEquals("未反馈(2)", text(status, R.id.btn_0));
		assertEquals("小红", text(row(status.findViewById(R.id.lv), 0), R.id.tv_name));
		click(status, R.id.btn_1);
		// After switching to btn_1, the list must be visible and hold only 小明.
		waitFor(() -> ((ListView) status.findViewById(R.id.lv)).getCount() == 1 && status.findViewById(R.id.lv).getVisibility() == View.VISIBLE);
		assertEquals("小明", text(row(status.findViewById(R.id.lv), 0), R.id.tv_name));
		status.onBackPressed();
		assertTrue(status.isFinishing());
	}

	private static boolean hasRow(HomeworkConfirmActivty a, String name) {
		ListView lv = a.findViewById(R.id.lv);
		return lv.getAdapter().getCount() == 1 && name.equals(text(row(lv, 0), R.id.tv_name));
	}

	@Test
	public void feedbackWithAPhotoAndACommentOnAParentsReply() throws Exception {
		MainActivity main = login("teacher");
		row(((Fragment3_Homework) msgTab(main)).lv, 0).findViewById(R.id.ll).performClick();
		HomeWorkInfoActivity detail = next(main, HomeWorkInfoActivity.class);
		waitFor(() -> "共1条反馈".equals(text(detail, R.id.tv_reply_count)));

		click(detail, R.id.tv_feedback_bt);
		HomeWorkFeedBackActivity feedback = next(detail, HomeWorkFeedBackActivity.class);
		// Sending with no text and no photo is refused with a toast.
		clickGuarded(feedback, R.id.hw_feedback_send);
		waitForToast("请输入文字或选择照片");
		type(feedback, R.id.hw_feedback_et, "请大家按时完成");
		// addImage puts a picture in the media store so it becomes the picker's first cell; its
		// return value is the path the picker must hand back.
		String photo = com.dravetro.teacher.MediaStoreProvider.addImage();
		((android.widget.GridView) feedback.findViewById(R.id.hw_feedback_gv)).performItemClick(null, 0, 0);
		SelectImageActivity picker = next(feedback, SelectImageActivity.class);
		((android.widget.GridView) picker.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		click(picker, R.id.tv_right);
		// The picker's result is delivered by hand, and the assert below shows the picked path is
		// the image just added.
		feedback.onActivityResult(100, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(photo, ((java.util.List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("data")).get(0));
		clickGuarded(feedback, R.id.hw_feedback_send);
		waitFor(feedback::isFinishing);
		// Delivering feedback's result to detail by hand raises its reply count from 1 to 2.
		detail.onActivityResult(0x78, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());
		assertEquals("共2条反馈", text(detail, R.id.tv_reply_count));
		Map<String, Object> mine = reply(1);
		assertEquals("请大家按时完成", mine.get("replyContent"));
		// The stored file path with _256_256 inserted before .png must be served with status 200.
		String url = (String) ((Map<?, ?>) ((List<?>) mine.get("feedBackFileList")).get(0)).get("filePath");
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url.replace(".png", "_256_256.png")).openConnection()).getResponseCode());

		// 点评 on the parent's reply
		row(detail.findViewById(R.id.lv), 0).findViewById(R.id.item_homework_dianping_bt).performClick();
		HomeWorkFeedBackActivity comment = next(detail, HomeWorkFeedBackActivity.class);
		type(comment, R.id.hw_feedback_et, "很好");
		clickGuarded(comment, R.id.hw_feedback_send);
		waitFor(comment::isFinishing);
		List<?> nested = (List<?>) reply(0).get("replyList");
		assertEquals("很好", ((Map<?, ?>) nested.get(0)).get("replyContent"));
	}

	private static Map<String, Object> reply(int i) {
		// Index 0 is the parent's reply and index 1 the teacher's new one.
		return (Map<String, Object>) ((List<?>) message(5001).get("replies")).get(i);
	}

	@Test
	public void pushedInfIdRefreshesTheReadCount() throws Exception {
		Fragment3_Homework list = msgTab(login("teacher"));
		((List<Object>) message(5001).get("read")).addAll(List.of(3002.0, 3004.0));
		push(MyApplication.MSG_HOMEWORK, "5001");
		waitFor(() -> list.getmData().get(0).getUnReadCount() == 0);
		assertEquals("全部已确认", text(row(list.lv, 0), R.id.tv_read_count));
	}
}

/*
 * Tests the school-notice screens under Robolectric. These are the received list in
 * SchoolNoticeFragmnet1 and the sent list in SchoolNoticeFragmnet2, switched by the btn_0 and
 * btn_1 radio buttons, plus the detail screen and the create flow with its receiver pickers. tab
 * waits until the fragment in fragment_container has its list view and exactly n rows. Tests then
 * check both the shown rows and the server's stored message through message. Robolectric does not
 * deliver activity results by itself, so the create tests pass each picker's result on by calling
 * onActivityResult.
 */
package com.dravetro.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.XListViewFragment;
import com.dravetro.teacher.fragment.SchoolNoticeFragmnet1;
import com.dravetro.teacher.fragment.SchoolNoticeFragmnet2;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SchoolNoticeTest extends AppTest {

	/** The tab's list once it has n rows. */
	@SuppressWarnings("unchecked")
	static <T extends XListViewFragment<?>> T tab(SchoolNoticeActivity a, int n) {
		// A one-element array carries the found fragment out of the lambda. The cast to T is
		// unchecked, so the caller's type must match the tab on show.
		XListViewFragment<?>[] list = new XListViewFragment<?>[1];
		// A non-null lv shows that the fragment's view is built, and the row count must equal n
		// exactly.
		waitFor(() -> (list[0] = (XListViewFragment<?>) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) != null
				&& list[0].lv != null && list[0].getmData().size() == n);
		return (T) list[0];
	}

	static SchoolNoticeActivity open() throws Exception {
		login("teacher");
		// The notice screen is built directly after logging in instead of being opened from the
		// main screen.
		return Robolectric.buildActivity(SchoolNoticeActivity.class).setup().get();
	}

	@Test
	public void confirmAReceivedNoticeInTheListThenInTheDetail() throws Exception {
		SchoolNoticeActivity a = open();
		// One unread notice is set so that confirming can be seen to bring the count to 0.
		MyApplication.getInstance().setMsgNotReadCount_SchoolNotice(1);
		SchoolNoticeFragmnet1 received = tab(a, 1);
		View row = row(received.lv, 0);
		assertEquals("本周五教研活动", text(row, R.id.tv_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_read).getVisibility());
		row.findViewById(R.id.tv_read).performClick();
		waitForToast("确认成功");
		// Reader ids are stored as doubles, so the list equals List.of(201.0) and would not equal
		// one holding the integer 201.
		assertEquals(List.of(201.0), message(5003).get("read"));
		assertEquals(0, MyApplication.getInstance().getMsgNotReadCount_SchoolNotice());

		((List<Object>) message(5003).get("read")).clear();
		// With the read list emptied just above, the detail's confirm shows up as a fresh entry.
		row.findViewById(R.id.ll).performClick();
		SchoolNoticedetailActivity detail = next(a, SchoolNoticedetailActivity.class);
		assertEquals("本周五教研活动", text(detail, R.id.tv_content));
		click(detail, R.id.tv_read);
		waitFor(() -> !((List<?>) message(5003).get("read")).isEmpty());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void sentNoticeCountsConfirmationsRefreshesAndDeletes() throws Exception {
		SchoolNoticeActivity a = open();
		tab(a, 1);
		((RadioButton) a.findViewById(R.id.btn_1)).setChecked(true);
		SchoolNoticeFragmnet2 sent = tab(a, 1);
		View row = row(sent.lv, 0);
		assertEquals("1人未确认", text(row, R.id.tv_read_count));
		row.findViewById(R.id.tv_read_count).performClick();
		HomeworkConfirmActivty confirmed = next(a, HomeworkConfirmActivty.class);
		assertEquals("通知确认详情", text(confirmed, R.id.tvTitle));
		ListView who = confirmed.findViewById(R.id.lv);
		waitFor(() -> who.getAdapter().getCount() == 1);
		assertEquals("李强", text(row(who, 0), R.id.tv_name));

		((List<Object>) message(5004).get("read")).add(202.0);
		// Marking reader 202 on the server and pushing this notice's id makes the sent row refresh
		// from 1人未确认 to 全部已确认.
		push(MyApplication.MSG_SCHOOLNOTICE, "5004");
		waitFor(() -> "全部已确认".equals(text(row(sent.lv, 0), R.id.tv_read_count)));

		// ListView positions count header views, so the first notice sits at
		// getHeaderViewsCount(), for example 1 with one header.
		sent.lv.getOnItemLongClickListener().onItemLongClick(sent.lv, null, sent.lv.getHeaderViewsCount(), 0);
		confirm();
		waitForToast("删除成功!");
		assertEquals(null, message(5004));
		waitFor(() -> sent.getmData().isEmpty());
	}

	@Test
	public void sentNoticeDetailDeletesWithResult220() throws Exception {
		SchoolNoticeActivity a = open();
		tab(a, 1);
		((RadioButton) a.findViewById(R.id.btn_1)).setChecked(true);
		SchoolNoticeFragmnet2 sent = tab(a, 1);
		row(sent.lv, 0).findViewById(R.id.ll).performClick();
		SchoolNoticedetailActivity detail = next(a, SchoolNoticedetailActivity.class);
		assertEquals("未确认(1/1)", text(detail, R.id.tv_read_count));
		click(detail, R.id.btnRight);
		confirm();
		waitFor(detail::isFinishing);
		// The detail reports the delete to its caller with result code 220.
		assertEquals(220, shadowOf(detail).getResultCode());
		assertEquals(null, message(5004));
	}

	@Test
	public void createForADepartmentAndForATeacher() throws Exception {
		SchoolNoticeActivity a = open();
		tab(a, 1);
		click(a, R.id.btnRight);
		CreateSchoolNoticeActivity create = next(a, CreateSchoolNoticeActivity.class);
		type(create, R.id.et_input, "期末考试安排");
		clickGuarded(create, R.id.bt_submit);
		// Submitting with text but no receiver is refused.
		waitForToast("请选择接收对象");

		click(create, R.id.bt_dept);
		SelectDeptActivity depts = next(create, SelectDeptActivity.class);
		GridView gv = depts.findViewById(R.id.gv);
		waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3);
		gv.performItemClick(null, 0, 0);
		click(depts, R.id.bt_submit);
		// The department picker's result, code 201 with its data, goes to the request code that
		// create recorded when it opened the picker.
		create.onActivityResult(shadowOf(create).getNextStartedActivityForResult().requestCode, 201, resultOf(depts));
		assertEquals("语文组", text(create, R.id.tv_receiver));
		clickGuarded(create, R.id.bt_submit);
		waitFor(create::isFinishing);
		// create's own result is passed to the notice screen under request code 100. The sent tab
		// then has two rows, with the newest first.
		a.onActivityResult(100, shadowOf(create).getResultCode(), null);
		SchoolNoticeFragmnet2 sent = tab(a, 2);
		assertEquals("期末考试安排", sent.getmData().get(0).getContent());
		((RadioButton) a.findViewById(R.id.btn_0)).setChecked(true);
		SchoolNoticeFragmnet1 received = tab(a, 2); // the teacher is in 语文组 too
		assertEquals("期末考试安排", received.getmData().get(0).getContent());

		CreateSchoolNoticeActivity again = Robolectric.buildActivity(CreateSchoolNoticeActivity.class).setup().get();
		type(again, R.id.et_input, "请到教务处");
		click(again, R.id.bt_teacher);
		SelectDeptSingleActivity single = next(again, SelectDeptSingleActivity.class);
		GridView deptGrid = single.findViewById(R.id.gv);
		waitFor(() -> deptGrid.getAdapter() != null && deptGrid.getAdapter().getCount() == 3);
		deptGrid.performItemClick(null, 0, 0);
		SelectTeacherActivity teachers = next(single, SelectTeacherActivity.class);
		GridView who = teachers.findViewById(R.id.gv);
		waitFor(() -> who.getAdapter() != null && who.getAdapter().getCount() == 3);
		who.performItemClick(null, 1, 0);
		click(teachers, R.id.bt_submit);
		// The teacher picker's result goes back to the department picker, whose result in turn
		// goes to the create screen, in that order.
		single.onActivityResult(100, shadowOf(teachers).getResultCode(), resultOf(teachers));
		again.onActivityResult(shadowOf(again).getNextStartedActivityForResult().requestCode, shadowOf(single).getResultCode(), resultOf(single));
		assertEquals("语文组-李强", text(again, R.id.tv_receiver));
		clickGuarded(again, R.id.bt_submit);
		waitFor(again::isFinishing);
		Map<String, Object> last = server.messages().get(server.messages().size() - 1);
		// The last stored message is addressed to the teacher picked at grid position 1, receiver
		// id 202.
		assertTrue(last.get("to").toString().contains("receiveId=202"));
	}
}

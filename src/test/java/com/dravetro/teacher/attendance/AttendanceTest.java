/*
 * Drives the attendance screens through Robolectric against the server from AppTest. Each test
 * logs in as teacher, builds AttendanceActivity and waits for the six-seat grid to load. It then
 * clicks seats, wheel dialogs and menu icons, and checks both the on-screen text and the rows the
 * server stored in its marks or seats tables. The static helpers find a seat by name, the head
 * teacher's menu button, a student's stored mark, and an item of the wheel dialog now showing.
 * Each helper reads whatever screen or dialog is current at the moment it is called.
 */
package com.dravetro.teacher.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.R;

import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AttendanceTest extends AppTest {

	/** Position of the seat showing name in the grid. */
	static int seat(GridView gv, String name) {
		// Builds each cell's view from the adapter instead of reading GridView children, so it
		// works before the grid has laid anything out. The first cell whose tv text equals name
		// wins.
		for (int i = 0; i < gv.getAdapter().getCount(); i++)
			if (name.equals(text(gv.getAdapter().getView(i, null, gv), R.id.tv))) return i;
		// Fails at the lookup, rather than returning -1, so a missing student is reported here and
		// not as a click on the wrong cell.
		throw new AssertionError("no seat " + name);
	}

	/** The head teacher's menu button (each seat's overlay has the id iv too), where the screen finds it first. */
	static View menu(AttendanceActivity a) {
		// Searches from the parent of iv_statistical, because a search over the whole activity
		// could return a seat overlay's iv first.
		return ((View) a.findViewById(R.id.iv_statistical).getParent()).findViewById(R.id.iv);
	}

	static Map<String, Object> mark(String name) {
		// Returns the first mark stored for stuName, or null when none was saved, so a get on the
		// result then fails the test.
		return server.table("marks").stream().filter(m -> name.equals(m.get("stuName"))).findFirst().orElse(null);
	}

	/** Picks item of the wheel dialog now showing, then 确定 or 取消. */
	static void wheel(int item, boolean submit) {
		// Takes the newest dialog, so this must follow directly after the click that opened a
		// wheel.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((LinearLayout) ((WheelView) dialog.findViewById(R.id.wv)).getChildAt(0)).getChildAt(item).performClick();
		// The item is clicked before the button, so submit sees the choice, while cancel is
		// expected to discard it.
		dialog.findViewById(submit ? R.id.tv_submit : R.id.tv_cancel).performClick();
	}

	@Test
	public void markStudentsInTwoLessonsAndKeepTheClassOnCancel() throws Exception {
		login("teacher");
		ActivityController<AttendanceActivity> c = Robolectric.buildActivity(AttendanceActivity.class).setup();
		AttendanceActivity a = c.get();
		GridView gv = a.findViewById(R.id.gv);
		// Six is the seat count of the teacher's first class; every seat lookup below depends on
		// this load having finished.
		waitFor(() -> gv.getAdapter().getCount() == 6);
		assertEquals("第一节  语文", text(a, R.id.tv_selectSubject));
		assertEquals("未点名", text(a, R.id.tv_isCall));
		// Clicking a seat changes that student's mark before tv_right saves it; with no radio
		// button changed, the stored type is 4.
		gv.performItemClick(null, seat(gv, "小明"), 0);
		click(a, R.id.tv_right);
		waitForToast("点名信息保存成功！");
		assertEquals("4", mark("小明").get("type"));
		waitFor(() -> "王老师-已点名".equals(text(a, R.id.tv_isCall)));

		// Picking the wheel's second lesson must replace the 已点名 state of the first lesson with
		// 未点名.
		click(a, R.id.tv_selectSubject);
		wheel(1, true);
		waitFor(() -> "未点名".equals(text(a, R.id.tv_isCall)));
		((RadioButton) a.findViewById(R.id.rb_2)).setChecked(true);
		gv.performItemClick(null, seat(gv, "小红"), 0);
		// Clears earlier toasts so the waitForToast below cannot match the first save's identical
		// message.
		org.robolectric.shadows.ShadowToast.reset();
		click(a, R.id.tv_right);
		confirm(); // 本节课是数学课，与您任教的科目不符
		waitForToast("点名信息保存成功！");
		// With rb_2 checked before the seat click, the stored type is 3 instead of 4.
		assertEquals("3", mark("小红").get("type"));

		// Cancelling the class wheel and then pausing and resuming must keep the first class and
		// reload its six seats.
		click(a, R.id.tv_selectClass);
		wheel(1, false);
		c.pause().resume();
		waitFor(() -> gv.getAdapter().getCount() == 6);
		assertEquals("一年级1班", text(a, R.id.tv_selectClass));
	}

	@Test
	public void seatANewStudentSwapTwoSeatsAndAddAColumn() throws Exception {
		login("teacher");
		AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		GridView attendance = a.findViewById(R.id.gv);
		waitFor(() -> attendance.getAdapter().getCount() == 6);
		assertEquals(View.VISIBLE, menu(a).getVisibility()); // head teacher
		menu(a).performClick();
		click(a, R.id.iv_adjust_seat);
		AdjustSeatActivity adjust = next(a, AdjustSeatActivity.class);
		// Waits until AdjustSeatActivity raises its dialog about one unseated new student; the
		// positive button below dismisses it so seating can start.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(ShadowAlertDialog
				.getLatestAlertDialog()).getMessage()).contains("系统检测到有1位新生没有排座"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

		GridView gv = adjust.findViewById(R.id.gv);
		((RadioButton) adjust.findViewById(R.id.rb_1)).setChecked(true);
		// Scans from cell 0 for the first cell whose tv text is empty; that is the seat the new
		// student is placed in.
		int empty = 0;
		while (!text(gv.getAdapter().getView(empty, null, gv), R.id.tv).isEmpty()) empty++;
		// With rb_1 checked, clicking an empty seat opens a list of unseated students, and row 0
		// of that list is placed there.
		gv.performItemClick(null, empty, 0);
		ListView newStudents = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		newStudents.performItemClick(null, 0, 0);
		((RadioButton) adjust.findViewById(R.id.rb_4)).setChecked(true);
		// With rb_4 checked, two seat clicks swap the students, which the saved axesX values 2.0
		// and 1.0 confirm; numbers come back from the server table as Double.
		gv.performItemClick(null, seat(gv, "小明"), 0);
		gv.performItemClick(null, seat(gv, "小红"), 0);
		click(adjust, R.id.tv_right);
		waitForToast("排座修改成功！");
		Map<String, Object> xiaoming = seatOf("小明"), xiaohong = seatOf("小红");
		assertEquals(2.0, xiaoming.get("axesX"));
		assertEquals(1.0, xiaohong.get("axesX"));
		assertTrue(seatOf("小华") != null);

		// Adding a column must grow the server's seats table to eight rows and the grid to eight
		// cells.
		click(adjust, R.id.iv_vertical_add);
		waitFor(() -> server.table("seats").size() == 8);
		waitFor(() -> gv.getAdapter().getCount() == 8);
	}

	private static Map<String, Object> seatOf(String name) {
		// First stored seat row whose name matches, or null when that student has no seat.
		return server.table("seats").stream().filter(s -> name.equals(s.get("name"))).findFirst().orElse(null);
	}

	@Test
	public void statisticsCountTodaysMarks() throws Exception {
		login("teacher");
		AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		GridView gv = a.findViewById(R.id.gv);
		waitFor(() -> gv.getAdapter().getCount() == 6);
		// One mark saved for 小明 today is what makes the statistics show 1 abnormal, 2 normal and 1
		// leave.
		gv.performItemClick(null, seat(gv, "小明"), 0);
		click(a, R.id.tv_right);
		waitForToast("点名信息保存成功！");
		menu(a).performClick();
		click(a, R.id.iv_statistical);
		StatisticalActivity stats = next(a, StatisticalActivity.class);
		waitFor(() -> "异常（1人）".equals(text(stats, R.id.btn_1)));
		assertEquals("正常（2人）", text(stats, R.id.btn_2));
		assertEquals("请假（1次）", text(stats, R.id.tv1));
		click(stats, R.id.tv_type);
		wheel(3, true); // 本学期
		waitFor(() -> "本学期".equals(text(stats, R.id.tv_type)));
		((RadioButton) stats.findViewById(R.id.btn_2)).setChecked(true);
		// lv is null-checked because the list view may not exist until btn_2's switch has been
		// handled.
		waitFor(() -> stats.findViewById(R.id.lv) != null && ((ListView) stats.findViewById(R.id.lv)).getAdapter().getCount() == 2);
	}
}

/*
 * Drives the teacher app's moral-evaluation and timetable screens under Robolectric and checks
 * what they show against the data that AppTest's server returns. The static helpers chain screens
 * together. evaluation opens one evaluation, score walks it through the index row, class picker
 * and student picker to a confirmed submission, and notice reads the message dialog that a refused
 * submission leaves. Each test logs in as "teacher" before it builds a screen. Assertions read row
 * text or server.table counts, so the order in which a test scores students decides which limit it
 * meets.
 */
package com.dravetro.teacher.moral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.ClassScheduleActivity;
import com.dravetro.teacher.activity.ClassScheduleListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MoralTest extends AppTest {

	/**
	 * Builds MoralActivity with the moral_id and moral_name extras and runs setup, so the returned
	 * activity has passed onCreate, onStart and onResume and is already loading its indexes.
	 */
	static MoralActivity evaluation(String id, String name) {
		return Robolectric.buildActivity(MoralActivity.class,
				new Intent().putExtra("moral_id", id).putExtra("moral_name", name)).setup().get();
	}

	/** From an evaluation screen: 加分 on index row, class at classRow, the student named, submitted. */
	static MoralSelectStudentActivity score(MoralActivity moral, int index, int classRow, String student) throws Exception {
		ListView indexes = moral.findViewById(R.id.lv);
		// The index list fills only after the server answers, so the row is not read until the
		// adapter has at least one item.
		waitFor(() -> indexes.getAdapter().getCount() > 0);
		row(indexes, index).findViewById(R.id.tv_add).performClick();
		// Tapping 加分 starts the class picker; next returns that started activity so the walk can
		// go on from it.
		MoralSelectionClassSingleActivity classes = next(moral, MoralSelectionClassSingleActivity.class);
		ExpandableListView groups = classes.findViewById(R.id.edlv);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		// group selects the grade row in the expandable list, and column 0 selects the first class
		// in that grade's grid.
		int group = classRow, column = 0;
		// Child 0 of the group is built with no convertView, which gives a fresh grid that carries
		// its own adapter and item listener.
		GridView grid = (GridView) groups.getExpandableListAdapter().getChildView(group, 0, false, null, groups).findViewById(R.id.gv);
		grid.performItemClick(null, column, 0);
		MoralSelectStudentActivity students = next(classes, MoralSelectStudentActivity.class);
		GridView gv = students.findViewById(R.id.gv);
		// The student grid also loads asynchronously, so it must have rows before the name search
		// starts.
		waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() > 0);
		int at = 0;
		while (!student.equals(text(gv.getAdapter().getView(at, null, gv), R.id.tv))) at++;
		gv.performItemClick(null, at, 0);
		// Submitting opens a confirm dialog, and tv_submit on that dialog confirms it. The
		// activity is returned so callers can check its result code and whether it is finishing.
		click(students, R.id.bt_submit);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
		return students;
	}

	static String notice() {
		// The tv_cancel test skips a dialog that has a cancel button, such as the confirm step in
		// score, so only a one-button notice with tv_content is read.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) == null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
	}

	@Test
	public void ongoingActivitiesOpenTheirIndexes() throws Exception {
		login("teacher");
		SelectMoralActivity list = Robolectric.buildActivity(SelectMoralActivity.class).setup().get();
		waitFor(() -> list.mData.size() == 2);
		// The position passed to performItemClick counts any header rows of lv, not only the two
		// data items.
		list.lv.performItemClick(null, 2, 0);
		MoralActivity moral = next(list, MoralActivity.class);
		assertEquals("文明礼仪月", text(moral, R.id.tvTitle));
		ListView indexes = moral.findViewById(R.id.lv);
		// The screen title comes from the activity's extras, but its index rows arrive later from
		// the server.
		waitFor(() -> indexes.getAdapter().getCount() == 2);
		assertEquals("礼貌用语", text(row(indexes, 0), R.id.tv_name));
	}

	@Test
	public void scoreAStudentThenTheLimitsRefuse() throws Exception {
		login("teacher");
		MoralActivity moral = evaluation("9001", "文明礼仪月");
		MoralSelectStudentActivity students = score(moral, 0, 0, "小明");
		waitForToast("加分成功");
		// A successful score ends the student picker with result code 200 and finishes it.
		assertEquals(200, shadowOf(students).getResultCode());
		assertTrue(students.isFinishing());
		// The same count of 2 is checked again at the end, which shows that none of the three
		// refused scores below stored an appraisal.
		assertEquals(2, server.table("appraisals").size());

		// Scoring the same index and student a second time goes over the index's count limit.
		score(moral, 0, 0, "小明");
		assertTrue(notice().contains("指标评价次数已超过限额"));
		// Index 1 in the class at row 1 with 小刚 is refused because the student is outside the
		// classes this teacher may score.
		score(moral, 1, 1, "小刚");
		assertTrue(notice().contains("该学生不属于您所评价班级范围内"));
		// Evaluation 9003 is refused because the teacher is not among its classes at all.
		score(evaluation("9003", "卫生周"), 0, 0, "小红");
		assertTrue(notice().contains("您不在所评价班级范围内"));
		assertEquals(2, server.table("appraisals").size());
	}

	@Test
	public void historyListsAnActivitysScores() throws Exception {
		login("teacher");
		selectAllMoralActivity all = Robolectric.buildActivity(selectAllMoralActivity.class).setup().get();
		waitFor(() -> all.mData.size() == 3);
		// Row 1 of the full activity list is marked 已结束.
		assertEquals("已结束", text(row(all.lv, 1), R.id.tv_status));
		all.lv.performItemClick(null, 3, 0); // after the list's two header rows
		MoralHistoryActivity history = next(all, MoralHistoryActivity.class);
		ListView lv = history.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The subject text begins with two spaces, and the assertion keeps them.
		assertEquals("  阅读+1分", text(row(lv, 0), R.id.tv_subject));
	}

	@Test
	public void myTimetableThenAClasssTimetable() throws Exception {
		login("teacher");
		ClassScheduleActivity mine = Robolectric.buildActivity(ClassScheduleActivity.class).setup().get();
		ListView rows = mine.findViewById(R.id.lv);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("语文 一年级1班", text(row(rows, 0), R.id.tv_1));
		assertEquals("语文 二年级3班", text(row(rows, 0), R.id.tv_5));
		assertEquals("", text(row(rows, 0), R.id.tv_7)); // no lessons on Sunday
		// tv_right on the teacher's own timetable opens the list of classes.
		click(mine, R.id.tv_right);
		ClassScheduleListActivity list = next(mine, ClassScheduleListActivity.class);
		ExpandableListView classes = list.findViewById(R.id.edlv);
		waitFor(() -> classes.getExpandableListAdapter().getGroupCount() == 2);
		classes.performItemClick(null, 1, 0); // the first class of the expanded first grade
		ClassScheduleActivity first = next(list, ClassScheduleActivity.class);
		// The picked class reaches the timetable screen as the classId extra.
		assertEquals("1001", first.getIntent().getStringExtra("classId"));
		ListView classRows = first.findViewById(R.id.lv);
		waitFor(() -> classRows.getAdapter().getCount() == 2);
		// On a class's timetable a cell names the subject and the teacher, where the teacher's own
		// timetable names the subject and the class.
		assertEquals("数学 李强", text(row(classRows, 1), R.id.tv_3));
		assertEquals("1班课表", text(first, R.id.tvTitle));
	}
}

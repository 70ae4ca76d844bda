/*
 * Tests the school message side of the message tab. It creates messages to classes and to one
 * student, keeps typed text across recreation, and opens a message's image and PDF attachments
 * before deleting it. schoolTab builds on HomeworkTest's msgTab and switches Fragment3 to its
 * school list. The picker screens' results are handed by hand to the create form through deliver
 * or onActivityResult, following the chain of activities that next reports. The server's messages
 * list is then checked for the content and receivers that were sent.
 */
package com.dravetro.teacher.fragment;

import static com.dravetro.teacher.fragment.HomeworkTest.msgTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;

import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.Activity_ShowImgContent;
import com.dravetro.teacher.activity.CreateMessageActivity;
import com.dravetro.teacher.activity.DownloadEnclosureActivity;
import com.dravetro.teacher.activity.MainActivity;
import com.dravetro.teacher.activity.SchoolMsgInfoActivity;
import com.dravetro.teacher.activity.SelectStudentActivity;
import com.dravetro.teacher.activity.SelectionClassMultipleActivity;
import com.dravetro.teacher.activity.SelectionClassSingleActivity;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.dravetro.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SchoolMsgTest extends AppTest {

	static Fragment3_SchoolMsg schoolTab(MainActivity main) {
		// msgTab is used first because the tab opens on the homework child; checking btn_2 then
		// replaces it.
		Fragment3_Homework homework = msgTab(main);
		((RadioButton) ((Fragment3) homework.getParentFragment()).view.findViewById(R.id.btn_2)).setChecked(true);
		Fragment3_SchoolMsg[] list = new Fragment3_SchoolMsg[1];
		// The school list is found as the resumed Fragment3_SchoolMsg among the child fragments,
		// and the wait also needs its data loaded.
		waitFor(() -> (list[0] = (Fragment3_SchoolMsg) homework.getParentFragment().getChildFragmentManager()
				.getFragments().stream().filter(f -> f instanceof Fragment3_SchoolMsg && f.isResumed()).findFirst().orElse(null)) != null
				&& !list[0].getmData().isEmpty());
		return list[0];
	}

	@Test
	public void createToAClassThenToAStudent() throws Exception {
		MainActivity main = login("teacher");
		Fragment3 tab = (Fragment3) msgTab(main).getParentFragment();
		click(main, R.id.btnRight);
		CreateMessageActivity create = next(main, CreateMessageActivity.class);
		// Validation runs in order: first a missing text or photo, then a missing receiver.
		clickGuarded(create, R.id.bt_submit);
		waitForToast("请输入文字或选择照片");
		type(create, R.id.et_input, "明天秋游");
		clickGuarded(create, R.id.bt_submit);
		waitForToast("请选择接收对象");

		click(create, R.id.bt_class);
		SelectionClassMultipleActivity classes = next(create, SelectionClassMultipleActivity.class);
		click(classes, R.id.ib_selete); // all, then none, before the classes arrive
		click(classes, R.id.ib_selete);
		ExpandableListView all = classes.findViewById(R.id.edlv);
		// Once both class groups load, a third click selects them all.
		waitFor(() -> all.getExpandableListAdapter() != null && all.getExpandableListAdapter().getGroupCount() == 2);
		click(classes, R.id.ib_selete);
		click(classes, R.id.bt_submit);
		deliver(create, classes);
		assertTrue(text(create, R.id.tv_receiver).contains("一年级1班"));
		clickGuarded(create, R.id.bt_submit);
		waitFor(create::isFinishing);
		Map<String, Object> sent = server.messages().get(server.messages().size() - 1);
		assertEquals("明天秋游", sent.get("content"));
		// Both selected classes become receivers.
		assertEquals(2, ((List<?>) sent.get("to")).size());

		// the 学校通知 list shows it once the create screen returns
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 200, new Intent());
		waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof Fragment3_SchoolMsg);
		Fragment3_SchoolMsg list = (Fragment3_SchoolMsg) tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
		waitFor(() -> list.getmData().size() == 2 && "明天秋游".equals(list.getmData().get(0).getContent()));

		// to one student: pick the class, then the student
		org.robolectric.android.controller.ActivityController<CreateMessageActivity> turned = org.robolectric.Robolectric.buildActivity(CreateMessageActivity.class).setup();
		type(turned.get(), R.id.et_input, "小明请带作业本");
		turned.recreate(); // the screen turned: what was typed stays
		CreateMessageActivity again = turned.get();
		assertEquals("小明请带作业本", text(again, R.id.et_input));
		assertEquals(1, again.getSupportFragmentManager().getBackStackEntryCount()); // the restored form, not a second one
		click(again, R.id.bt_student);
		SelectionClassSingleActivity single = next(again, SelectionClassSingleActivity.class);
		ExpandableListView groups = single.findViewById(R.id.edlv);
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2);
		// getChildView builds group 0's grid of classes, and its position 0 opens that class's
		// students.
		GridView firstGrade = (GridView) groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).findViewById(R.id.gv);
		firstGrade.performItemClick(null, 0, 0);
		SelectStudentActivity students = next(single, SelectStudentActivity.class);
		GridView gv = students.findViewById(R.id.gv);
		waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3); // 2 students and a blank cell
		gv.performItemClick(null, 0, 0);
		click(students, R.id.bt_submit);
		// single started the student picker for a result, so that result is handed to single
		// before single's own result reaches the form.
		single.onActivityResult(shadowOf(single).getNextStartedActivityForResult().requestCode,
				shadowOf(students).getResultCode(), resultOf(students));
		deliver(again, single);
		clickGuarded(again, R.id.bt_submit);
		waitFor(again::isFinishing);
		Map<String, Object> toStudent = server.messages().get(server.messages().size() - 1);
		assertEquals("小明", ((Map<?, ?>) ((List<?>) toStudent.get("to")).get(0)).get("receiveName"));
	}

	/** Hands picker's result to the create form inside from, as the system does. */
	private static void deliver(CreateMessageActivity from, android.app.Activity picker) {
		Fragment3_SchoolMsg_Create form = (Fragment3_SchoolMsg_Create) from.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// FragmentActivity puts the fragment's index into the upper 16 bits of the request code,
		// so masking with 0xffff restores the code the form itself used.
		form.onActivityResult(shadowOf(from).getNextStartedActivityForResult().requestCode & 0xffff,
				shadowOf(picker).getResultCode(), resultOf(picker));
	}

	@Test
	public void detailOpensAttachmentsAndDeletes() throws Exception {
		MainActivity main = login("teacher");
		Fragment3_SchoolMsg list = schoolTab(main);
		row(list.lv, 0).findViewById(R.id.ll).performClick();
		SchoolMsgInfoActivity detail = next(main, SchoolMsgInfoActivity.class);
		assertEquals("周五下午家长会", text(detail, R.id.tv_content));
		GridView gv = detail.findViewById(R.id.gv);
		// Two attachments: position 0 opens the image viewer and position 1 the download screen.
		assertEquals(2, gv.getAdapter().getCount());

		gv.performItemClick(null, 0, 0);
		Activity_ShowImgContent viewer = next(detail, Activity_ShowImgContent.class);
		assertEquals("1/1", text(viewer, R.id.viewpager_textview));

		// Deleting an earlier copy makes position 1 open the download screen instead of the PDF
		// viewer.
		new File(FileUtils.getSDPath() + "/dayangres/agenda.pdf").delete();
		gv.performItemClick(null, 1, 0);
		DownloadEnclosureActivity download = next(detail, DownloadEnclosureActivity.class);
		assertEquals("下载(2.00KB)", text(download, R.id.btn_download));
		click(download, R.id.btn_download);
		MuPDFActivity pdf = next(download, MuPDFActivity.class);
		File saved = new File(FileUtils.getSDPath() + "/dayangres/agenda.pdf");
		assertEquals(saved.getPath(), pdf.getIntent().getData().toString());
		assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8").contains("家长会议程"));
		// Once the file is saved, the same click goes straight to MuPDFActivity.
		gv.performItemClick(null, 1, 0);
		next(detail, MuPDFActivity.class);

		click(detail, R.id.btnRight);
		confirm();
		waitFor(detail::isFinishing);
		// Deleting finishes with result code 240, and handing that to the list with request code
		// 100 reloads it empty.
		assertEquals(240, shadowOf(detail).getResultCode());
		assertEquals(null, message(5002));
		list.onActivityResult(100, 240, shadowOf(detail).getResultIntent());
		waitFor(() -> list.getmData().isEmpty());
	}
}

/*
 * Exercises the teacher app's resource screens under Robolectric against AppTest's server:
 * filtered browsing, the detail screen's collect, study and push actions, push history with
 * replies and deletion, the my-resources tabs, and video picking. Tests log in, build a screen,
 * wait for its asynchronous loads, and then compare list rows or the server's tables and messages
 * with the expected state. When a child screen returns a result, the test hands it to the parent
 * itself. It calls the parent's onActivityResult with the request code of the activity the parent
 * last started, because Robolectric does not route results between built activities on its own.
 */
package com.dravetro.teacher.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.MediaStoreProvider;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.Activity_ShowImgContent;
import com.dravetro.teacher.activity.MediaPlayActivity;
import com.dravetro.teacher.activity.MyresourcesActivity;
import com.dravetro.teacher.activity.ResPushListActivity;
import com.dravetro.teacher.activity.ResourcePushActivity;
import com.dravetro.teacher.activity.SelectMyresourcesActivity;
import com.dravetro.teacher.activity.SelectVideoActivity;
import com.dravetro.teacher.activity.SelectionClassMultipleActivity;
import com.dravetro.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ResourceTest extends AppTest {

	/**
	 * Returns true only when the data rows, meaning the adapter count minus header and footer
	 * views, equal names in number and match them in order by tv_course text. A null adapter gives
	 * false so that waitFor keeps polling. With no names, 0 data rows gives true, which is how
	 * tests wait for an empty list.
	 */
	private static boolean listShows(ListView lv, String... names) {
		if (lv.getAdapter() == null || lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() != names.length)
			return false;
		for (int i = 0; i < names.length; i++)
			if (!names[i].equals(text(row(lv, i), R.id.tv_course))) return false;
		return true;
	}

	private static ResourceDetailActivity detail(String resId) {
		// Opens the detail screen for resId through setup, so the resource's data is already being
		// fetched when the helper returns.
		return Robolectric.buildActivity(ResourceDetailActivity.class,
				new Intent().putExtra("resId", resId)).setup().get();
	}

	@Test
	public void browseByTheFiltersThenOpenARow() throws Exception {
		login("teacher");
		ResourcesActivity a = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
		// the first grade, subject, textbook and learning object are chosen by themselves
		waitFor(() -> listShows(a.lv, "识字课件"));
		// books is the first child of fl_book, the grid of textbook chips that is clicked further
		// down.
		android.view.ViewGroup grade = a.findViewById(R.id.fl_grade), books = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.fl_book)).getChildAt(0);
		assertEquals(grade.findViewById(R.id.tv_smalltype).getHeight(), grade.findViewById(R.id.gv).getHeight()); // chips whole
		// The subject filter holds two chips.
		assertEquals(2, ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.fl_subject)).getChildAt(0)).getChildCount());
		assertEquals(2, books.getChildCount());
		((android.widget.GridView) books).performItemClick(books.getChildAt(1), 1, 0); // 苏教版 has no resources
		// Calling listShows with no names waits for the list to empty after the textbook changes.
		waitFor(() -> listShows(a.lv));
		((RadioButton) a.findViewById(R.id.btn_hobby)).setChecked(true);
		waitFor(() -> listShows(a.lv, "美术欣赏"));
		// A position of getHeaderViewsCount lands on the first data row, past the headers.
		a.lv.performItemClick(null, a.lv.getHeaderViewsCount(), 0);
		ResourceDetailActivity detail = next(a, ResourceDetailActivity.class);
		assertEquals("7002", detail.getIntent().getStringExtra("resId"));
	}

	@Test
	public void detailCollectsAndOpensEachKind() throws Exception {
		login("teacher");
		ResourceDetailActivity video = detail("7003");
		waitFor(() -> "学科：语文".equals(text(video, R.id.tv_subject)));
		// Resource 7003 starts with the star01 icon. The removal toast and the empty collects
		// table that follow show it starts collected.
		assertEquals(R.drawable.star01, shadowOf(((android.widget.ImageButton) video.findViewById(R.id.ib_collection)).getDrawable()).getCreatedFromResId());
		click(video, R.id.ib_collection);
		waitForToast("移除收藏的资源成功");
		assertTrue(server.table("collects").isEmpty());
		click(video, R.id.btn_study);
		// For a video, 学习 opens MediaPlayActivity titled with the resource's name.
		assertEquals("拼音儿歌", text(next(video, MediaPlayActivity.class), R.id.tvTitle));

		ResourceDetailActivity pictures = detail("7002");
		waitFor(() -> "学科：美术".equals(text(pictures, R.id.tv_subject)));
		click(pictures, R.id.btn_study);
		next(pictures, Activity_ShowImgContent.class);

		// The PDF is removed first, so the study click starts from no local copy of the file.
		new File(FileUtils.getSDPath() + "/dayangres/shizi.pdf").delete();
		ResourceDetailActivity pdf = detail("7001");
		waitFor(() -> "学科：语文".equals(text(pdf, R.id.tv_subject)));
		click(pdf, R.id.ib_collection);
		waitForToast("资源收藏成功");
		click(pdf, R.id.btn_study);
		MuPDFActivity viewer = next(pdf, MuPDFActivity.class);
		// The viewer is started with the local file path as its intent data.
		assertEquals(FileUtils.getSDPath() + "/dayangres/shizi.pdf", viewer.getIntent().getData().toString());
		assertEquals(3, server.table("learned").size()); // 7001 before, then 7003 and 7002
	}

	@Test
	public void pushAResourceWithAnotherToAClass() throws Exception {
		login("teacher");
		ResourceDetailActivity detail = detail("7001");
		waitFor(() -> "学科：语文".equals(text(detail, R.id.tv_subject)));
		click(detail, R.id.btnRight);
		ResourcePushActivity push = next(detail, ResourcePushActivity.class);
		// Pushing before any target is chosen only raises a toast. clickGuarded is used for this
		// button here, while the other clicks use click.
		clickGuarded(push, R.id.bt_push);
		waitForToast("请选择推送对象！");

		click(push, R.id.ll_addres);
		SelectMyresourcesActivity mine = next(push, SelectMyresourcesActivity.class);
		((RadioButton) mine.findViewById(R.id.btn_2)).setChecked(true);
		waitFor(() -> listShows(mine.lv, "拼音儿歌"));
		row(mine.lv, 0).findViewById(R.id.ib_selete).performClick();
		click(mine, R.id.bt_next);
		// The picker's result code and intent are passed to push by hand, with the request code of
		// the activity push last started.
		push.onActivityResult(shadowOf(push).getNextStartedActivityForResult().requestCode, shadowOf(mine).getResultCode(), resultOf(mine));
		// The list now holds two rows: 7001, which the push started with, and the resource just
		// picked.
		assertEquals(2, ((ListView) push.findViewById(R.id.lv)).getAdapter().getCount());

		click(push, R.id.bt_class);
		SelectionClassMultipleActivity classes = next(push, SelectionClassMultipleActivity.class);
		ExpandableListView all = classes.findViewById(R.id.edlv);
		waitFor(() -> all.getExpandableListAdapter() != null && all.getExpandableListAdapter().getGroupCount() == 2);
		// findViewById returns the first ib_selete view in the picker, so this clicks the first
		// such button.
		click(classes, R.id.ib_selete);
		click(classes, R.id.bt_submit);
		push.onActivityResult(shadowOf(push).getNextStartedActivityForResult().requestCode, shadowOf(classes).getResultCode(), resultOf(classes));
		clickGuarded(push, R.id.bt_push);
		waitForToast("推送成功!");
		next(push, ResPushListActivity.class);
		// The newest stored message is the push just sent.
		Map<String, Object> sent = server.messages().get(server.messages().size() - 1);
		// Numbers in the stored message are doubles, so the type is compared as 1.0.
		assertEquals(1.0, sent.get("msgType"));
		assertEquals(2, ((List<?>) sent.get("resOrPhoto")).size());
	}

	@Test
	public void pushHistoryCommentsRepliesAndDeletes() throws Exception {
		// Adds two photo entries to message 5005 after its resource entry. The grid then holds the
		// resource at 0 and photos at 1 and 2, so clicking item 2 opens the viewer at photo
		// position 1.
		for (int i = 0; i < 2; i++) // two photos after the resource
			((List<Object>) message(5005).get("resOrPhoto")).add(new java.util.HashMap<String, Object>(Map.of("resId", 0, "imgUrl", "@/files/photo1.png", "type", "img")));
		login("teacher");
		ResPushListActivity history = Robolectric.buildActivity(ResPushListActivity.class).setup().get();
		waitFor(() -> history.mData.size() == 1);
		((GridView) row(history.lv, 0).findViewById(R.id.gv)).performItemClick(null, 2, 0);
		assertEquals(1, next(history, Activity_ShowImgContent.class).getIntent().getIntExtra("position", -1));
		ListView replies = row(history.lv, 0).findViewById(R.id.lv);
		// Replies are shown as "name:text".
		assertEquals("张伟:收到", text(row(replies, 0), R.id.tv));

		// Tapping a reply opens an answer dialog. Sending 谢谢 adds a second row that names the
		// answering teacher before 回复张伟.
		replies.performItemClick(null, 0, 0);
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_answer)).setText("谢谢");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_send).performClick();
		waitFor(() -> ((ListView) row(history.lv, 0).findViewById(R.id.lv)).getAdapter().getCount() == 2);
		// The row is rebuilt after the reply loads, so the inner list is looked up again rather
		// than reused.
		replies = row(history.lv, 0).findViewById(R.id.lv);
		assertEquals("王芳回复张伟:谢谢", text(row(replies, 1), R.id.tv));

		// iv_answer answers the message itself, which gives a third row.
		row(history.lv, 0).findViewById(R.id.iv_answer).performClick();
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_answer)).setText("明天交");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_send).performClick();
		waitFor(() -> ((ListView) row(history.lv, 0).findViewById(R.id.lv)).getAdapter().getCount() == 3);

		ListView now = row(history.lv, 0).findViewById(R.id.lv);
		// The long-click listener is called directly on row 1, the 谢谢 answer, and the first item
		// of the menu it opens deletes that answer.
		now.getOnItemLongClickListener().onItemLongClick(now, null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The 谢谢 answer is stored in the replyList of the first reply, so the deletion is complete
		// once that list is empty.
		waitFor(() -> ((List<?>) ((Map<?, ?>) ((List<?>) message(5005).get("replies")).get(0)).get("replyList")).isEmpty());
	}

	@Test
	public void myResourcesTabsAndUnstar() throws Exception {
		login("teacher");
		MyresourcesActivity a = Robolectric.buildActivity(MyresourcesActivity.class).setup().get();
		// A one-element array lets the lambdas store the list they find, because a lambda can only
		// capture effectively final locals.
		ListView[] lv = new ListView[1];
		// R.id.lv is looked up again on every poll, because changing tabs can put a different list
		// in its place.
		waitFor(() -> (lv[0] = a.findViewById(R.id.lv)) != null && listShows(lv[0], "识字课件", "美术欣赏"));
		// tv1 shows the count of approved resources as 已通过1.
		assertEquals("已通过1", text(a, R.id.tv1));
		((RadioButton) a.findViewById(R.id.btn_1)).setChecked(true);
		waitFor(() -> (lv[0] = a.findViewById(R.id.lv)) != null && listShows(lv[0], "识字课件"));
		((RadioButton) a.findViewById(R.id.btn_2)).setChecked(true);
		waitFor(() -> (lv[0] = a.findViewById(R.id.lv)) != null && listShows(lv[0], "拼音儿歌"));
		row(lv[0], 0).findViewById(R.id.ib_collection).performClick();
		// Unstarring in the collections tab clears the collects table and empties the list.
		waitFor(() -> server.table("collects").isEmpty() && listShows(lv[0]));
	}

	@Test
	public void chooseAVideoReturnsItsPath() throws Exception {
		// A three-byte temp file is enough for the picker, which lists it through
		// MediaStoreProvider once external storage reports mounted.
		File mp4 = File.createTempFile("clip", ".mp4");
		java.nio.file.Files.write(mp4.toPath(), new byte[] { 1, 2, 3 });
		MediaStoreProvider.add(mp4);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity a = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
		GridView gv = a.findViewById(R.id.imageGrid);
		waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() > 0);
		int at = 0;
		while (!mp4.getPath().equals(((Map<?, ?>) gv.getAdapter().getItem(at)).get("videoPath"))) at++;
		gv.getAdapter().getView(at, null, gv).findViewById(R.id.id_item_image).performClick();
		// Tapping the thumbnail finishes the picker with RESULT_OK and the path under "data".
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(mp4.getPath(), shadowOf(a).getResultIntent().getStringExtra("data"));
	}
}

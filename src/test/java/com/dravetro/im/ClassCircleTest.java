/*
 * Robolectric tests of the class circle feed, run against the test backend. Each test opens a
 * class from the picker and waits for its posts. It then checks the rows, the folding of a long
 * post, praise, comments, replies, deletion, and opening an article or a photo post. The helpers
 * find a post by id both in the backend's dynamics table and among the feed's rows. answer fills
 * in and sends the latest input dialog.
 */
package com.dravetro.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.WebviewActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ClassCircleTest extends AppTest {

	/** The class circle of 一年级1班, opened from the class picker, once its posts are shown. */
	static ClassCircleActivity feed() throws Exception {
		login("teacher");
		// The seeded data gives this class three posts.
		return classFeed(3);
	}

	static ClassCircleActivity classFeed(int posts) {
		// Clicking row 0 of the class picker opens the feed of that class.
		SelectorClassCircleActivity picker = Robolectric.buildActivity(SelectorClassCircleActivity.class).setup().get();
		((ListView) picker.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		ClassCircleActivity feed = next(picker, ClassCircleActivity.class);
		// Posts arrive from worker threads, so waitFor idles the main looper until mData holds the
		// expected count.
		waitFor(() -> feed.mData.size() == posts);
		return feed;
	}

	static Map<String, Object> post(long id) {
		// Returns the backend's own row map, so a test that edits it changes what the server
		// serves next. null means the post was deleted.
		return server.table("dynamics").stream().filter(d -> ((Number) d.get("id")).longValue() == id).findFirst().orElse(null);
	}

	static View row(ClassCircleActivity feed, long id) {
		// Posts are matched by id, not by position, because the backend decides the order. row
		// then adds the list's header offset.
		for (int i = 0; i < feed.mData.size(); i++)
			if (((Number) feed.mData.get(i).get("id")).longValue() == id) return row(feed.lv, i);
		throw new AssertionError("no post " + id);
	}

	/**
	 * Fills in the input of the most recent dialog and taps its send button.
	 */
	static void answer(String text) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(text);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_send).performClick();
	}

	@Test
	public void feedShowsTheClassPostsAndTheGuideOpensMyPage() throws Exception {
		ClassCircleActivity feed = feed();
		assertEquals("一年级1班", text(feed, R.id.tvTitle));
		assertEquals("张伟", text(row(feed, 7101), R.id.tv_teacher_name));
		assertEquals("今天的手工作品", text(row(feed, 7101), R.id.tv_content));
		assertEquals(View.VISIBLE, row(feed, 7101).findViewById(R.id.ll).getVisibility()); // one comment
		assertEquals("识字方法", text(row(feed, 7102), R.id.tv_content2));
		assertEquals(View.GONE, row(feed, 7102).findViewById(R.id.ll).getVisibility()); // no praise, no comment
		assertEquals(View.VISIBLE, row(feed, 7102).getVisibility());
		ViewGroup decor = (ViewGroup) feed.getWindow().getDecorView();
		// The guide overlay is taken as the last child of the decor view. Clicking it opens the
		// user's own posts page.
		View guide = decor.getChildAt(decor.getChildCount() - 1);
		guide.performClick();
		FriendPhotoActivity mine = next(feed, FriendPhotoActivity.class);
		assertEquals("我的动态", text(mine, R.id.tvTitle));
	}

	@Test
	public void aRowThatCutALongPostToFiveLinesShowsTheNextPostWhole() throws Exception {
		// Seven lines separated by br tags make the post longer than five lines, so the row must
		// fold it.
		post(7101).put("content", "一<br>二<br>三<br>四<br>五<br>六<br>七");
		ClassCircleActivity feed = feed();
		View v = row(feed, 7101);
		// Measuring at 320 px wide with no height limit, then laying out, gives the text view its
		// line count before the layout callback reads it.
		v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, 320, v.getMeasuredHeight());
		// Dispatching the global layout callback by hand runs the row's check of the line count.
		v.findViewById(R.id.tv_content).getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(5, ((TextView) v.findViewById(R.id.tv_content)).getMaxLines());
		assertEquals("全文", text(v, R.id.tv_content_expand));
		// Binding post 7102 into the same view v works like list recycling. Max lines must go back
		// to Integer.MAX_VALUE, or the next post would stay cut to five lines.
		for (int i = 0; i < feed.mData.size(); i++)
			if (((Number) feed.mData.get(i).get("id")).longValue() == 7102) feed.lv.getAdapter().getView(i + feed.lv.getHeaderViewsCount(), v, feed.lv);
		assertEquals(Integer.MAX_VALUE, ((TextView) v.findViewById(R.id.tv_content)).getMaxLines());
	}

	@Test
	public void praiseCommentReplyAndDelete() throws Exception {
		ClassCircleActivity feed = feed();
		// The first tap praises and the second one withdraws the praise; each step is checked in
		// the backend's praiseList.
		row(feed, 7101).findViewById(R.id.tv_praise).performClick();
		waitForToast("点赞成功");
		assertEquals(1, ((List<?>) post(7101).get("praiseList")).size());
		row(feed, 7101).findViewById(R.id.tv_praise).performClick();
		waitForToast("取消点赞成功");
		assertTrue(((List<?>) post(7101).get("praiseList")).isEmpty());

		row(feed, 7101).findViewById(R.id.tv_reply).performClick();
		answer("做得好");
		waitForToast("评论成功");
		List<Map<String, Object>> comments = (List<Map<String, Object>>) post(7101).get("childrenList");
		// The new comment is at index 1, after the comment seeded at index 0.
		assertEquals("做得好", comments.get(1).get("content"));

		ListView replies = row(feed, 7101).findViewById(R.id.lv);
		replies.performItemClick(null, 0, 0); // reply to 李老师's comment
		answer("谢谢李老师");
		waitForToast("回复成功");
		// The reply is stored in the first comment's own childrenList and records whom it answers
		// in byReplyName.
		Map<String, Object> reply = ((List<Map<String, Object>>) comments.get(0).get("childrenList")).get(0);
		assertEquals("李老师", reply.get("byReplyName"));

		// The row is built again so that its nested list shows the reply just added.
		ListView now = row(feed, 7101).findViewById(R.id.lv);
		View replyRow = now.getAdapter().getView(1, null, now);
		// A long press on nested row 1 opens a popup; the second child of its content view is the
		// delete action.
		now.getOnItemLongClickListener().onItemLongClick(now, replyRow, 1, 0);
		TextView delete = (TextView) ((ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		// The test keeps idling until the backend has removed the reply.
		waitFor(() -> ((List<?>) comments.get(0).get("childrenList")).isEmpty());

		row(feed, 7101).findViewById(R.id.tv_delete).performClick(); // the head teacher may delete a parent's post
		confirm();
		waitForToast("删除成功!");
		assertEquals(null, post(7101));
		waitFor(() -> feed.mData.size() == 2);
	}

	@Test
	public void openAnArticleAndAPost() throws Exception {
		ClassCircleActivity feed = feed();
		int article = 0;
		while (((Number) feed.mData.get(article).get("id")).longValue() != 7102) article++;
		// The feed shows two rows before its posts, so the data index plus 2 is the list position
		// that gets clicked.
		feed.lv.performItemClick(null, article + 2, 0);
		WebviewActivity page = next(feed, WebviewActivity.class);
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// Fetches the loaded URL from the test backend and checks that the page contains the
		// article title.
		assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8").contains("识字方法"));

		int photoPost = 0;
		while (((Number) feed.mData.get(photoPost).get("id")).longValue() != 7101) photoPost++;
		feed.lv.performItemClick(null, photoPost + 2, 0);
		DynamicInfoActivity detail = next(feed, DynamicInfoActivity.class);
		assertEquals("今天的手工作品", text(detail, R.id.tv_content));
		click(detail, R.id.bt_comment);
		answer("好看");
		waitForToast("评论成功");
		click(detail, R.id.tvBack);
		Intent back = shadowOf(detail).getResultIntent();
		// The detail screen ends with 201. Passing that result to the feed updates the post's
		// comments, which now number two.
		assertEquals(201, shadowOf(detail).getResultCode());
		feed.onActivityResult(100, 201, back);
		assertEquals(2, ((List<?>) feed.mData.get(photoPost).get("childrenList")).size());
	}
}

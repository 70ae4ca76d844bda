/*
 * Tests of creating content: a post with text, photo and voice, a video post to chosen classes, an
 * article with a type and an image, and a person's page with deleting a post and uploading an
 * album. Each test works through the create screens. It hands picker results back through
 * onActivityResult as the system would. Then it checks the newest row of the backend's dynamics
 * table and what the lists show.
 */
package com.dravetro.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.MediaStoreProvider;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.SelectImageActivity;
import com.dravetro.teacher.activity.SelectImageSingleActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PostTest extends AppTest {

	static Map<String, Object> newest() {
		List<Map<String, Object>> posts = server.table("dynamics");
		// New posts are appended, so the last row is the latest one.
		return posts.get(posts.size() - 1);
	}

	static void press(android.view.View button, int action) {
		// A single-pointer event at (1, 1) whose down time and event time are the same.
		// Dispatching it directly runs the record button's touch handling.
		button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void postTextPhotoAndVoiceToTheClass() throws Exception {
		ClassCircleActivity feed = ClassCircleTest.feed();
		click(feed, R.id.btnRight);
		ClassCircleCreateActivity create = next(feed, ClassCircleCreateActivity.class);
		// Publishing with nothing typed has to be refused with a toast.
		clickGuarded(create, R.id.tv_right);
		waitForToast("亲，写点什么吧...");
		type(create, R.id.et_input, "春游照片");
		// Adds an image to the test media store and returns its path, which the picker then lists.
		String photo = MediaStoreProvider.addImage();
		((GridView) create.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		// Item 0 of the photo grid opens the image picker.
		SelectImageActivity picker = next(create, SelectImageActivity.class);
		GridView images = picker.findViewById(R.id.gv);
		// The picker's order is not fixed, so the test searches for the path it added.
		int at = 0;
		while (!photo.equals(images.getAdapter().getItem(at))) at++;
		images.performItemClick(null, at, 0);
		click(picker, R.id.tv_right);
		// The request code is 100 and the result code is 200; the create screen takes these to
		// mean photos were picked.
		create.onActivityResult(100, 200, resultOf(picker));

		// Pressing and releasing at once records a clip, which the screen reports as 1s.
		press(create.findViewById(R.id.btn_record), MotionEvent.ACTION_DOWN);
		press(create.findViewById(R.id.btn_record), MotionEvent.ACTION_UP);
		waitFor(() -> create.findViewById(R.id.iv_record_content).getVisibility() == android.view.View.VISIBLE);
		assertEquals("1s", text(create, R.id.tv_record_content));

		// Guarded again because the earlier publish tap started the 800 ms window.
		clickGuarded(create, R.id.tv_right);
		waitFor(create::isFinishing);
		assertEquals(200, shadowOf(create).getResultCode());
		Map<String, Object> post = newest();
		assertEquals("春游照片", post.get("content"));
		assertEquals(1, ((List<?>) post.get("photoList")).size());
		// The voice clip's duration is stored as the string "1".
		assertEquals("1", ((Map<?, ?>) ((List<?>) post.get("mediaList")).get(0)).get("duration"));
		// A result of 200 makes the feed reload. The new post comes first, which makes four.
		feed.onActivityResult(100, 200, null);
		waitFor(() -> feed.mData.size() == 4 && "春游照片".equals(feed.mData.get(0).get("content")));
	}

	@Test
	public void postAVideoToThePickedClasses() throws Exception {
		login("teacher");
		// The video screen is handed only this file's path and never plays it, so four bytes are
		// enough.
		File mp4 = File.createTempFile("clip", ".mp4");
		java.nio.file.Files.write(mp4.toPath(), new byte[] { 0, 0, 0, 24 });
		ClassCircleCreateVideoActivity create = Robolectric.buildActivity(ClassCircleCreateVideoActivity.class).setup().get();
		type(create, R.id.et_input, "跳绳比赛");
		clickGuarded(create, R.id.tv_right);
		waitForToast("亲，请选择或拍摄一段视频...");
		// Passes the file path to the screen the way the recorder or video picker result would.
		create.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", mp4.getPath()));

		click(create, R.id.ll_selectclass);
		SelectClassActivity classes = next(create, SelectClassActivity.class);
		((ListView) classes.findViewById(R.id.lv)).setItemChecked(1, false); // only 一年级1班
		click(classes, R.id.tv_right);
		// Passes back the class picker's own result code together with its intent after a Parcel
		// round trip.
		create.onActivityResult(100, shadowOf(classes).getResultCode(), resultOf(classes));
		clickGuarded(create, R.id.tv_right);
		waitFor(create::isFinishing);
		Map<String, Object> post = newest();
		// Only class id 1001 is sent with the post.
		assertEquals(List.of("1001"), post.get("classIds"));
		assertEquals(1, ((List<?>) post.get("videoList")).size());
	}

	@Test
	public void writeAnArticleWithATypeAndAnImage() throws Exception {
		login("teacher");
		ArticleCreateActivity write = Robolectric.buildActivity(ArticleCreateActivity.class).setup().get();
		// The screen loads the article types and selects the first one.
		waitFor(() -> "教学心得".equals(text(write, R.id.tv_article_type)));
		click(write, R.id.tv_right);
		// Publishing without a title is refused.
		waitForToast("请输入文章标题");

		click(write, R.id.tv_article_type);
		SelectArticleTypeActivity types = next(write, SelectArticleTypeActivity.class);
		((ListView) types.findViewById(R.id.lv)).setItemChecked(1, true);
		click(types, R.id.tvBack);
		write.onActivityResult(100, shadowOf(types).getResultCode(), resultOf(types));
		assertEquals("班级故事", text(write, R.id.tv_article_type));
		// A new type picker is opened with the same list but a type id that is not in it. On back
		// it has to return the first type.
		SelectArticleTypeActivity gone = Robolectric.buildActivity(SelectArticleTypeActivity.class, new android.content.Intent()
				.putExtra("data", types.getIntent().getSerializableExtra("data")).putExtra("currentTypeId", "999")).setup().get();
		click(gone, R.id.tvBack); // a type no longer listed: the first one comes back
		assertEquals("教学心得", resultOf(gone).getStringExtra("currentName"));

		type(write, R.id.et_input, "我们班");
		((com.dravetro.widget.RichEditor) write.findViewById(R.id.editor)).setText("今天很开心");
		String photo = MediaStoreProvider.addImage();
		click(write, R.id.iv_photo);
		SelectImageSingleActivity picker = next(write, SelectImageSingleActivity.class);
		GridView images = picker.findViewById(R.id.gv);
		int at = 0;
		while (!photo.equals(images.getAdapter().getItem(at))) at++;
		images.performItemClick(null, at, 0);
		// The single-image picker finishes itself on the first tap.
		waitFor(picker::isFinishing);
		write.onActivityResult(100, shadowOf(picker).getResultCode(), resultOf(picker));
		click(write, R.id.tv_right);
		waitForToast("发表成功");
		Map<String, Object> article = newest();
		assertEquals("我们班", article.get("title"));
		// classifyId has to match the type picked at position 1 above.
		assertEquals("82", article.get("classifyId"));
		// The body is the editor's HTML. As text it must keep the typed sentence, and its image
		// must point at the test server's file store.
		assertTrue(android.text.Html.fromHtml(article.get("content").toString()).toString().contains("今天很开心"));
		assertTrue(article.get("content").toString().contains("<img src=\"http://127.0.0.1:18080/files/"));

		// The article becomes the fourth post of the class.
		ClassCircleActivity feed = ClassCircleTest.classFeed(4);
		assertEquals("我们班", text(ClassCircleTest.row(feed, ((Number) article.get("id")).longValue()), R.id.tv_content2));
		FriendPhotoActivity mine = Robolectric.buildActivity(FriendPhotoActivity.class,
				new Intent().putExtra("accountId", "101").putExtra("name", "王芳")).setup().get();
		// The author's page now holds three posts, and the article is in row 0.
		waitFor(() -> mine.mData.size() == 3);
		assertEquals("我们班", text(row(mine.lv, 0), R.id.tv_content));
	}

	@Test
	public void someonesPageAndMyOwnPosts() throws Exception {
		login("teacher");
		FriendPhotoActivity parent = Robolectric.buildActivity(FriendPhotoActivity.class,
				new Intent().putExtra("accountId", "103").putExtra("name", "张伟")).setup().get();
		// This parent has one post, and it has one photo.
		waitFor(() -> parent.mData.size() == 1);
		assertEquals("张伟", text(parent, R.id.tvTitle));
		assertEquals("共1张", text(row(parent.lv, 0), R.id.tv_photo_count));
		// Two rows come before the posts on someone else's page, so position 2 is the first post.
		parent.lv.performItemClick(null, 2, 0);
		ClassCircleInfoActivity info = next(parent, ClassCircleInfoActivity.class);
		waitFor(() -> "今天的手工作品".equals(text(info, R.id.tv_content)));

		FriendPhotoActivity mine = Robolectric.buildActivity(FriendPhotoActivity.class,
				new Intent().putExtra("accountId", "101").putExtra("name", "王芳")).setup().get();
		waitFor(() -> mine.mData.size() == 2);
		mine.lv.performItemClick(null, 3, 0); // after the header, my name and the camera row
		ClassCircleInfoActivity own = next(mine, ClassCircleInfoActivity.class);
		waitFor(() -> !text(own, R.id.tv_time).isEmpty());
		click(own, R.id.btnRight);
		confirm();
		waitFor(own::isFinishing);
		// Feeding the finished screen's result back takes the deleted post off the page.
		mine.onActivityResult(100, shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
		assertEquals(1, mine.mData.size());
		// The backend went from three posts to two.
		assertEquals(2, server.table("dynamics").size());

		// The camera icon is in the row at position 2 of the user's own page.
		android.view.View camera = mine.lv.getAdapter().getView(2, null, mine.lv).findViewById(R.id.iv_camera);
		camera.performClick();
		// Choosing the albums entry in the dialog opens album creation.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_albums).performClick();
		AlbumCreateActivity album = next(mine, AlbumCreateActivity.class);
		String photo = MediaStoreProvider.addImage();
		// Hands the album screen the picked photo path as an ArrayList extra.
		album.onActivityResult(100, 200, new Intent().putExtra("data", new java.util.ArrayList<String>(List.of(photo))));
		click(album, R.id.tv_right);
		waitForToast("上传成功");
		Map<String, Object> uploaded = newest();
		assertEquals(1, ((List<?>) uploaded.get("photoList")).size());
		// An album upload goes to no class.
		assertTrue(((List<?>) uploaded.get("classIds")).isEmpty());
	}
}

/*
 * Tests the home tab of MainActivity. After logging in as teacher, grid waits for Fragment1's app
 * grid to hold fourteen tiles, at finds a tile's position among the adapter's item maps by
 * appName, and open clicks that tile and returns the activity it started through next from
 * AppTest. The tests use these to check which screen each tile opens and with which extras. They
 * also cover the banner pager's clicks and auto-scroll, the refusal of the attendance tile when no
 * class is stored, and the badges that pushed messages raise and that opening the message tab
 * clears.
 */
package com.dravetro.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.Map;

import com.dravetro.im.SelectorClassCircleActivity;
import com.dravetro.teacher.AppTest;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.ClassScheduleActivity;
import com.dravetro.teacher.activity.MainActivity;
import com.dravetro.teacher.activity.SchoolNoticeActivity;
import com.dravetro.teacher.activity.WebviewActivity;
import com.dravetro.teacher.attendance.AttendanceActivity;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.moral.SelectMoralActivity;
import com.dravetro.teacher.resource.ResourcesActivity;
import com.dravetro.teacher.webview.NewWebViewActivity;
import com.dravetro.teacher.webview.TWWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

	/** The home tab's grid once the server's apps are in (H5调试, six modules, two classroom apps, 微官网, four apps). */
	static GridView grid(MainActivity main) {
		// A one-element array lets the lambda keep the grid it found, since a lambda cannot assign
		// a local variable.
		GridView[] gv = new GridView[1];
		// The && chain checks the fragment type, then the view, then the count, so no step reads a
		// view that does not exist yet; fourteen is the full tile set listed above.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Fragment1
				&& (gv[0] = ((Fragment1) main.getSupportFragmentManager().findFragmentById(R.id.content)).view.findViewById(R.id.gv_menu)) != null
				&& gv[0].getCount() == 14);
		return gv[0];
	}

	@SuppressWarnings("unchecked")
	static int at(GridView gv, String name) {
		// Each item is a map from the server with an appName key; a name that no tile has fails
		// the test, with the name as the message.
		for (int i = 0; i < gv.getCount(); i++) if (name.equals(((Map<String, Object>) gv.getItemAtPosition(i)).get("appName"))) return i;
		throw new AssertionError(name);
	}

	static <T extends Activity> T open(MainActivity main, GridView gv, String name, Class<T> screen) {
		gv.performItemClick(null, at(gv, name), 0);
		return next(main, screen);
	}

	@Test
	public void homeTilesOpenTheirScreens() throws Exception {
		MainActivity main = login("teacher");
		GridView gv = grid(main);
		open(main, gv, "课件资源", ResourcesActivity.class);
		open(main, gv, "校内通知", SchoolNoticeActivity.class);
		open(main, gv, "课程表", ClassScheduleActivity.class);
		open(main, gv, "班级圈", SelectorClassCircleActivity.class);
		open(main, gv, "德育评价", SelectMoralActivity.class);
		open(main, gv, "课堂点名", AttendanceActivity.class);
		// The two page tiles start WebviewActivity with a url extra, while 睿智课堂 and 图书借阅 start
		// their own web activities and pass the tile name as title.
		assertEquals("http://127.0.0.1:18080/pages/home.html", open(main, gv, "微官网", WebviewActivity.class).getIntent().getStringExtra("url"));
		assertEquals("http://127.0.0.1:18080/pages/class.html", open(main, gv, "智慧课堂", WebviewActivity.class).getIntent().getStringExtra("url"));
		assertEquals("睿智课堂", open(main, gv, "睿智课堂", TWWebViewActivity.class).getIntent().getStringExtra("title"));
		assertEquals("图书借阅", open(main, gv, "图书借阅", NewWebViewActivity.class).getIntent().getStringExtra("title"));

		// H5调试 asks for an address in an AlertDialog whose view is the EditText; the typed address
		// becomes NewWebViewActivity's url.
		gv.performItemClick(null, at(gv, "H5调试"), 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("http://127.0.0.1:18080/pages/sports.html");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("http://127.0.0.1:18080/pages/sports.html", next(main, NewWebViewActivity.class).getIntent().getStringExtra("url"));

		// The tile is built fresh from the adapter, so its BadgeView shows the count loaded with
		// the apps, which is 2 for 图书借阅.
		View tile = gv.getAdapter().getView(at(gv, "图书借阅"), null, gv);
		assertEquals("2", ((com.dravetro.widget.BadgeView) tile.findViewById(R.id.bv)).getText().toString());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.bv).getVisibility());
	}

	@Test
	public void attendanceTileNeedsAClass() throws Exception {
		MainActivity main = login("teacher");
		GridView gv = grid(main);
		// Removing every stored ClassInfo leaves the teacher with no class, so the tile must show
		// a toast instead of opening attendance.
		MyApplication.finalDb.deleteAll(ClassInfo.class);
		gv.performItemClick(null, at(gv, "课堂点名"), 0);
		waitForToast("当前没有可管理的班级");
	}

	@Test
	public void bannersScrollAndOpenTheirPages() throws Exception {
		MainActivity main = login("teacher");
		ViewPager vp = ((Fragment1) main.getSupportFragmentManager().findFragmentById(R.id.content)).view.findViewById(R.id.vp);
		waitFor(() -> vp.getAdapter().getCount() == 2);
		// instantiateItem into a throwaway FrameLayout builds page 1 so it can be clicked without
		// scrolling the pager.
		FrameLayout page = new FrameLayout(main);
		((View) vp.getAdapter().instantiateItem(page, 1)).performClick();
		assertEquals("http://127.0.0.1:18080/pages/growth.html", next(main, WebviewActivity.class).getIntent().getStringExtra("url"));
		int shown = vp.getCurrentItem();
		// Idling the main looper for three seconds lets the auto-scroll move one page; with two
		// banners, (shown + 1) % 2 wraps page 1 back to 0.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals((shown + 1) % 2, vp.getCurrentItem());

		// a fourth banner with no image shows a default image
		server.table("banners").add(new java.util.HashMap<String, Object>(Map.of("title", "三", "imgUrl", "@/files/photo1.png")));
		server.table("banners").add(new java.util.HashMap<String, Object>(Map.of("title", "四")));
		((Fragment1) main.getSupportFragmentManager().findFragmentById(R.id.content)).refresh();
		waitFor(() -> vp.getAdapter().getCount() == 4);
		assertNotNull(((ImageView) vp.getAdapter().instantiateItem(page, 3)).getDrawable());
	}

	@Test
	public void aPushRaisesItsBadgeAndOpeningTheListClearsIt() throws Exception {
		MainActivity main = login("teacher");
		GridView gv = grid(main);
		// Before any push the home badge already reads 2.
		waitFor(() -> "2".equals(text(main, R.id.tv_badge_home)) && main.findViewById(R.id.tv_badge_home).getVisibility() == View.VISIBLE);
		// A school notice push raises the home badge from 2 to 3 and shows 1 on the 校内通知 tile.
		// getChildAt is indexed by adapter position, which matches while the grid is unscrolled.
		push(MyApplication.MSG_SCHOOLNOTICE, "5004");
		waitFor(() -> "3".equals(text(main, R.id.tv_badge_home))
				&& "1".equals(text(gv.getChildAt(at(gv, "校内通知")), R.id.bv)) && gv.getChildAt(at(gv, "校内通知")).findViewById(R.id.bv).isShown());

		push(MyApplication.MSG_HOMEWORK, "5001");
		// A homework push raises the message tab's badge to 1.
		waitFor(() -> "1".equals(text(main, R.id.tv_badge_msg)) && main.findViewById(R.id.tv_badge_msg).getVisibility() == View.VISIBLE);
		// Selecting tab 2 must show Fragment3, hide Fragment1, hide the badge and reset the unread
		// homework count to 0.
		main.setTabSelection(2);
		waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof Fragment3 && f.isVisible()));
		assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof Fragment1 && f.isVisible()));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_badge_msg).getVisibility());
		assertEquals(0, MyApplication.getInstance().getMsgNotReadCount_Homework());
	}
}

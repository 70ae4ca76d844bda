/*
 * Runs the app the way a launcher would under Robolectric and reports the screen it settles on.
 * main runs the one test through JUnitCore and exits with 0 or 1. The test starts the backend on
 * port 18080. It then builds each activity the previous one started, fills in the login or skips
 * the wizard when those appear, and waits for the next start. When nothing starts within that
 * wait, dump prints the last activity's view tree and the tree is drawn into a PNG.
 */
package com.dravetro.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravetro.backend.SchoolServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the replacement backend, then the app from its launcher under Robolectric, followed
 * to the screen it rests on (logging in as the seeded teacher and skipping the first-login wizard on the way);
 * prints that screen's views and writes target/start.png. Not a surefire test (name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(StartScreen.class);
		// Only failures are printed; the exit code alone reports success.
		for (Failure f : r.getFailures()) System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		SchoolServer.start(18080);
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = null;
		while (intent != null) {
			// setup takes the activity through create, start and resume, so its views exist before
			// any field is filled or clicked.
			a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			System.out.println("started " + a.getClass().getName());
			if (a instanceof com.dravetro.teacher.activity.LoginActivity) { // the seeded account (README)
				((TextView) a.findViewById(R.id.et_name)).setText("teacher");
				((TextView) a.findViewById(R.id.et_pwd)).setText("123456");
				((android.widget.CheckBox) a.findViewById(R.id.cb_loginagree)).setChecked(true);
				a.findViewById(R.id.bt_login).performClick();
			} else if (a instanceof com.dravetro.teacher.activity.UserInfoAccountActivity) {
				a.findViewById(R.id.tv_right).performClick(); // 跳过 the first-login wizard
			}
			// Each of up to 30 rounds advances the main looper 100 ms and sleeps 20 ms of real
			// time, about 3 s of looper time in all, so backend replies on other threads can
			// arrive. If no round sees a new start, intent stays null, the outer loop ends and a
			// is the last activity.
			for (int i = 0; i < 30 && (intent = shadowOf(a).getNextStartedActivity()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
		}
		View root = a.getWindow().getDecorView();
		dump(root, "");
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void dump(View v, String indent) {
		// Invisible and gone views are dropped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
		// Ids whose top byte is 0x7f are the app's own resources. For example, 0x7f0a0012 >>> 24
		// is 0x7f. Other ids print without a name.
		if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f) {
			sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			sb.append(" \"").append(tv.getText()).append('"');
			// The hint is printed only when the field is empty.
			if (tv.getText().length() == 0 && tv.getHint() != null) sb.append(" hint \"").append(tv.getHint()).append('"');
		}
		sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
		System.out.println(sb);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
		}
	}
}

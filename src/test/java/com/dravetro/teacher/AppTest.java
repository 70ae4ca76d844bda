package com.dravetro.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravetro.backend.SchoolServer;
import com.dravetro.teacher.util.UserSP;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the replacement backend on the port of R.string.ip, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static SchoolServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SchoolServer.start(18080);
	}

	@Before
	public void reseed() throws Exception {
		server.reseed();
	}

	/** Runs the main looper until done holds (the backend answers on worker threads). */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for from to start an activity of cls, and builds it with that intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** The result intent of a finished activity, through a Parcel as the system hands it over. */
	protected static Intent resultOf(Activity finished) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		shadowOf(finished).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types account and its password into a new login screen, ticks the agreement and taps 登录. */
	protected static Activity submitLogin(String account) throws InterruptedException {
		Activity login = Robolectric.buildActivity(com.dravetro.teacher.activity.LoginActivity.class).setup().get();
		type(login, R.id.et_name, account);
		type(login, R.id.et_pwd, "123456");
		((android.widget.CheckBox) login.findViewById(R.id.cb_loginagree)).setChecked(true);
		Thread.sleep(810); // the login button ignores a second tap within 800 ms
		click(login, R.id.bt_login);
		return login;
	}

	/** Logs account in through the login screen and returns the main screen. */
	protected static com.dravetro.teacher.activity.MainActivity login(String account) throws InterruptedException {
		Activity login = submitLogin(account);
		com.dravetro.teacher.activity.MainActivity main = next(login, com.dravetro.teacher.activity.MainActivity.class);
		assertNotNull(UserSP.getAccountId(RuntimeEnvironment.getApplication()));
		return main;
	}
}

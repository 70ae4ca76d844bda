/*
 * Base class of the app's Robolectric tests. It starts the test backend once per test class on
 * port 18080, reseeds its data before each test, and drains the main looper after each one. The
 * backend answers on worker threads, so the helpers idle the main looper in a polling loop. next
 * turns the latest started intent into a built activity, so a test moves from screen to screen as
 * a user would.
 */
package com.dravetro.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.backend.SchoolServer;
import com.dravetro.teacher.util.UserSP;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the replacement backend on the port of R.string.ip, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static SchoolServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for all the tests in a class; reseed restores the data between tests.
		server = SchoolServer.start(18080);
	}

	@Before
	public void reseed() throws Exception {
		server.reseed();
	}

	/** Lets the answers to requests still under way arrive in this test, not in the next. */
	@After
	public void settle() throws InterruptedException {
		// Ten rounds of idling, each followed by a 20 ms sleep, give answers still on their way
		// about 200 ms to be posted and run.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until done holds (the backend answers on worker threads). */
	protected static void waitFor(BooleanSupplier done) {
		// A ten-second deadline; after that the wait fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs any callbacks that were posted, so the condition sees their
			// effects.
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

	/** Row position of a list (after its header rows), as the list would show it. */
	protected static View row(ListView lv, int position) {
		// getView with no convertView builds a fresh row. Adding the header count turns a data
		// index into an adapter position.
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Taps the positive button of the latest dialog, which has to be an android.app.AlertDialog.
	 */
	protected static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The backend's stored message id, or null once deleted. */
	protected static java.util.Map<String, Object> message(long id) {
		return server.messages().stream().filter(m -> ((Number) m.get("id")).longValue() == id).findFirst().orElse(null);
	}

	/** Pushes message infId of msgType (MyApplication.MSG_*): the push service's broadcast, which PushReceiver takes. */
	protected static void push(int msgType, String infId) {
		// Builds an extra such as {"msgType":3,"infId":42}. infId is inserted without quotes, so
		// it appears in the JSON as a number.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, "{\"msgType\":" + msgType + ",\"infId\":" + infId + "}"));
	}

	/** Waits for from to start an activity of cls, and builds it with that intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// A one-element array lets the lambda hand out the intent it polled.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Fails at once if a different activity was started.
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		// setup takes the new activity through create, start and resume.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** The result intent of a finished activity, through a Parcel as the system hands it over. */
	protected static Intent resultOf(Activity finished) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		// Writing and then reading through a Parcel drops or fails on any extra that could not be
		// parcelled.
		shadowOf(finished).getResultIntent().writeToParcel(parcel, 0);
		// Rewinds to the start before reading the parcel back.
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
		// Idles so that any work the click posted runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button that ignores a second tap within 800 ms of the last one (DateUtil.isFastDoubleClick). */
	protected static void clickGuarded(Activity a, int id) throws InterruptedException {
		// 810 ms is just past the 800 ms window.
		Thread.sleep(810);
		click(a, id);
	}

	/** Types account and its password into a new login screen, ticks the agreement and taps 登录. */
	protected static Activity submitLogin(String account) throws InterruptedException {
		return submitLogin(account, "123456");
	}

	protected static Activity submitLogin(String account, String password) throws InterruptedException {
		Activity login = Robolectric.buildActivity(com.dravetro.teacher.activity.LoginActivity.class).setup().get();
		type(login, R.id.et_name, account);
		type(login, R.id.et_pwd, password);
		((android.widget.CheckBox) login.findViewById(R.id.cb_loginagree)).setChecked(true);
		clickGuarded(login, R.id.bt_login);
		return login;
	}

	/** Logs account in through the login screen and returns the main screen. */
	protected static com.dravetro.teacher.activity.MainActivity login(String account) throws InterruptedException {
		UserSP.isFirstLogin(RuntimeEnvironment.getApplication(), "" + ((Number) server.account(account).get("id")).longValue());
		Activity login = submitLogin(account);
		com.dravetro.teacher.activity.MainActivity main = next(login, com.dravetro.teacher.activity.MainActivity.class);
		// A successful login has to have saved the account id.
		assertNotNull(UserSP.getAccountId(RuntimeEnvironment.getApplication()));
		return main;
	}
}

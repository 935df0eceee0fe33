/*
 * Checks the forgot-code menu action on the PIN and pattern lock screens, with a local mail server
 * started per test. Each test begins from first run with pattern 1236, and tearDown stops the
 * server. send() confirms the dialog and then idles the main looper until the dialog's message
 * equals the expected text, because the sending task runs on a real background thread. The tests
 * cover a successful mail with both codes, a missing address, a server that is down and a screen
 * closed mid-send.
 */
package com.belrolia.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.belrolia.photos.activity.MainActivity;
import com.belrolia.photos.activity.PassWordClassic;
import com.belrolia.photos.activity.PatternUnlocker;
import com.belrolia.photos.db.DbHelper;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stub.mailer.MailerServer;

@RunWith(HttpRunner.class)
public class ForgotCodeTest {

	/**
	 * A new server per test instance, started only by the tests that need it.
	 */
	private final MailerServer mailer = new MailerServer();
	private DbHelper db;

	@Before
	public void setUp() throws Exception {
		db = Fixtures.firstRun("1236");
	}

	@After
	public void tearDown() {
		mailer.stop();
	}

	@Test
	public void pinScreenMailsBothCodesToTheStoredAddress() throws Exception {
		// Switching to a PIN makes main open PassWordClassic, and the mail then carries both the
		// pattern and the PIN.
		LockFixtures.usePin("2580");
		db.updateEmail("me@example.com");
		mailer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PassWordClassic lock = Fixtures.follow(main, PassWordClassic.class);
		lock.findViewById(R.id.btnPassForgot).performClick();
		send(lock.getString(R.string.send_code_ok, "me@example.com"));
		Map<String, String> mail = mailer.messages().get(0);
		assertEquals("me@example.com", mail.get("to"));
		assertTrue(mail.get("message"), mail.get("message").contains("Your unlock pattern is 1236\n"));
		assertTrue(mail.get("message"), mail.get("message").contains("Your unlock PIN is 2580\n"));
	}

	@Test
	public void patternScreenWithoutAnAddressSendsNothing() throws Exception {
		// First run skipped the e-mail step, so no address is stored: the dialog says so and
		// nothing is sent.
		mailer.start();
		Activity lock = forgotOnPatternScreen();
		assertEquals(lock.getString(R.string.send_code_no_email), LockFixtures.dialogMessage());
		assertTrue(mailer.messages().isEmpty());
	}

	@Test
	public void aMailerThatIsDownIsReported() throws Exception {
		db.updateEmail("me@example.com");
		mailer.start();
		// Started and then stopped, so nothing is listening and the send ends in the failure
		// message.
		mailer.stop();
		Activity lock = forgotOnPatternScreen();
		send(lock.getString(R.string.send_code_fail));
	}

	@Test
	public void aScreenClosedWhileSendingGetsNoResultDialog() throws Exception {
		db.updateEmail("me@example.com");
		mailer.start();
		Activity lock = forgotOnPatternScreen();
		LockFixtures.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen is finished before the mail arrives. After the server has the message and the
		// looper has settled, the dialog still reads "sending", so no result dialog replaced it.
		lock.finish();
		LockFixtures.idleUntil(() -> !mailer.messages().isEmpty());
		MediaFixtures.settle();
		assertEquals(lock.getString(R.string.sending), LockFixtures.dialogMessage());
	}

	private static Activity forgotOnPatternScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PatternUnlocker lock = Fixtures.follow(main, PatternUnlocker.class);
		LockFixtures.menu(lock, lock.getString(R.string.locks_forgot_code));
		return lock;
	}

	private static void send(final String expected) throws Exception {
		LockFixtures.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls because the task runs off the main thread; idleUntil fails after 20 seconds.
		LockFixtures.idleUntil(() -> expected.equals(LockFixtures.dialogMessage()));
	}
}

package com.lanlevik.facebook.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.lanlevik.ravenmarksoe.RavenmarkSOE;
import com.lanlevik.ravenmarksoe_18T.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WHSFaceBookUtilTest {

	private ActivityController<RavenmarkSOE> controller;
	private RavenmarkSOE activity;
	private WHSFaceBookUtil util;

	/**
	 * WHSFaceBookUtil's fbutil singleton and the stub's active session are static, so both are
	 * nulled by reflection before each test. Otherwise a session or pending action from an earlier
	 * test would carry over.
	 */
	@Before
	public void reset() throws Exception {
		setStatic(WHSFaceBookUtil.class, "fbutil");
		setStatic(Session.class, "activeSession");
		WHSFaceBookUtil.userId = null;
		WHSFaceBookUtil.userName = null;
	}

	@Test
	public void logInTellsTheGameWhoSignedIn() {
		start(null);
		logIn("1001", "Ada Lovelace");
		assertEquals("1001", WHSFaceBookUtil.userId);
		assertEquals("Ada Lovelace", WHSFaceBookUtil.userName);
		// The token is a random UUID made by the stub session, so it can only be checked through
		// the logged login line.
		assertTrue(lastLog("RavenmarkSOE").contains(Session.getActiveSession().getAccessToken()));
		assertTrue(util.facebookIsLoggedIn());
	}

	@Test
	public void logOutClosesTheSessionAndForgetsTheUser() {
		start(null);
		logIn("1001", "Ada Lovelace");
		util.facebookStartLogout();
		assertTrue(Session.getActiveSession().isClosed());
		assertNull(WHSFaceBookUtil.userId);
		assertFalse(util.facebookIsLoggedIn());
	}

	@Test
	public void publishAsksForPublishPermissionThenPostsTheStory() {
		start(null);
		logIn("1001", "Ada Lovelace");
		publish();
		// Nothing is posted yet, because the publish waits until the screen asking for
		// publish_actions is answered.
		assertNull(lastLog("Facebook"));
		assertArrayEquals(new String[] {"publish_actions"}, answer(Activity.RESULT_OK, null));
		String post = lastLog("Facebook");
		assertTrue(post, post.startsWith("Posted \"Robin is playing RAVENMARK: SOE ("));
		for (String part : new String[] {"caption=Victory", "picture=http://img/v.png", "description=We won", "link=http://game/v"}) {
			assertTrue(post, post.contains(part));
		}
	}

	@Test
	public void publishWithTheFacebookAppShowsTheFeedDialog() {
		// With the katana package installed, canPresentShareDialog returns true, and the publish
		// goes through the feed dialog instead of a status update.
		installFacebookApp();
		start(null);
		logIn("1001", "Ada Lovelace");
		publish();
		answer(Activity.RESULT_OK, null);
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The stub dialog shows caption, description and link, one per line, and posts nothing,
		// which the final assertion checks.
		assertEquals("Victory\nWe won\nhttp://game/v", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertNull(lastLog("Facebook"));
	}

	@Test
	public void pendingActionSurvivesRecreationAndRunsOnResume() throws Exception {
		start(null);
		logIn("1001", "Ada Lovelace");
		publish();
		Bundle saved = new Bundle();
		// The pending publish must survive a full recreation through the saved bundle. The new
		// activity must become the util's activitySingleton, since the old one is destroyed.
		controller.pause().saveInstanceState(saved).stop().destroy();
		start(saved);
		assertSame(activity, util.activitySingleton);
		assertArrayEquals(new String[] {"publish_actions"}, answer(Activity.RESULT_OK, null));
		assertTrue(lastLog("Facebook").startsWith("Posted"));
	}

	@Test
	public void loginWithoutAnAccountAlertsAndNotifiesFailure() {
		start(null);
		util.facebookStartLogin();
		// RESULT_OK with no extras opens the session without a user id, so the Me request returns
		// no user and the login counts as failed.
		answer(Activity.RESULT_OK, null);
		assertAlert(activity.getString(R.string.facebook_start_session_failure));
		assertEquals("Facebook login failed", lastLog("RavenmarkSOE"));
		assertNull(WHSFaceBookUtil.userId);
	}

	@Test
	public void cancelledLoginAlertsItsMessageAndDropsThePendingAction() {
		start(null);
		util.facebookStartLogin();
		answer(Activity.RESULT_CANCELED, null);
		assertAlert("The Facebook login was cancelled.");
		assertEquals("Facebook login failed", lastLog("RavenmarkSOE"));
		assertEquals(WHSFaceBookUtil.PendingAction.NONE, util.pendingAction);
	}

	@Test
	public void sessionErrorsAlertOnlyWhileAnActionIsPending() {
		start(null);
		// With no login pending, this error raises no alert. Once a login is pending, an
		// authorization error alerts facebook_general_issue, a plain FacebookException alerts its
		// own message, and the pending action is cleared.
		util.callback.call(Session.getActiveSession(), SessionState.CLOSED, new FacebookOperationCanceledException("cancelled"));
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		util.facebookStartLogin();
		util.callback.call(Session.getActiveSession(), SessionState.CLOSED_LOGIN_FAILED, new FacebookAuthorizationException(null));
		idle();
		assertAlert(activity.getString(R.string.facebook_general_issue));
		util.facebookStartLogin();
		util.callback.call(Session.getActiveSession(), SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Network error"));
		idle();
		assertAlert("Network error");
		assertEquals(WHSFaceBookUtil.PendingAction.NONE, util.pendingAction);
	}

	@Test
	public void publishBeforeLoginAlertsAndPostsNothing() {
		start(null);
		publish();
		idle();
		// The stub session posts this error to its callbacks because no session is open yet, which
		// is why idle() must run first.
		assertAlert("New permissions can only be requested on an open session.");
		assertNull(lastLog("Facebook"));
	}

	@Test
	public void sessionOpenedWithoutEmailAsksForItBeforeTheMeRequest() {
		start(null);
		logIn("1001", "Ada Lovelace");
		util.facebookStartLogout();
		util.facebookStartLogin();
		// Logging in again after a logout asks for no permissions. The user stays unknown until a
		// second screen, asking for email, has been answered.
		assertArrayEquals(new String[0], answer(Activity.RESULT_OK, account("1002", "Grace Hopper")));
		assertNull(WHSFaceBookUtil.userId);
		assertArrayEquals(new String[] {"email"}, answer(Activity.RESULT_OK, null));
		assertEquals("1002", WHSFaceBookUtil.userId);
	}

	private void start(Bundle savedInstanceState) {
		controller = Robolectric.buildActivity(RavenmarkSOE.class);
		// setup(bundle) hands the bundle to onCreate and onRestoreInstanceState, as happens after
		// the system recreates an activity.
		controller = savedInstanceState == null ? controller.setup() : controller.setup(savedInstanceState);
		activity = controller.get();
		util = WHSFaceBookUtil.sharedInstance(activity);
	}

	private void logIn(String id, String name) {
		util.facebookStartLogin();
		answer(Activity.RESULT_OK, account(id, name));
	}

	private void publish() {
		util.facebookStartPublish("Victory", "http://img/v.png", "http://game/v", "We won");
	}

	/** Answers the stand-in login screen and returns the permissions it asked for. */
	private String[] answer(int resultCode, Intent data) {
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, resultCode, data);
		idle();
		return screen.getStringArrayExtra("permissions");
	}

	private static Intent account(String id, String name) {
		return new Intent().putExtra("id", id).putExtra("name", name);
	}

	private static void installFacebookApp() {
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertAlert(String message) {
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Gives null when nothing was logged under the tag, which tests use to show that no story
		// was posted.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private static void setStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}

/*
 * Each step on the shared WHSFaceBookUtil is followed by answerLoginScreen. That method idles the
 * main looper and answers any login screen the step opened with RESULT_OK. It then prints and
 * dismisses a showing alert, so each step's results appear before the next step starts.
 */
package com.lanlevik.ravenmarksoe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.lanlevik.facebook.util.WHSFaceBookUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the part of the game's engine, which is not in this project. It logs in with the
 * account given as -Dfacebook.user.id and -Dfacebook.user.name, publishes a story and logs out,
 * printing what happens. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RavenmarkSOEStart {

	@Test
	public void start() {
		// Sends Robolectric's log, including the stub Request's lines under the tag Facebook, to
		// standard output.
		ShadowLog.stream = System.out;
		RavenmarkSOE activity = Robolectric.buildActivity(RavenmarkSOE.class).setup().get();
		WHSFaceBookUtil facebook = WHSFaceBookUtil.sharedInstance(activity);

		facebook.facebookStartLogin();
		// Unset properties give null extras, which leave the session without a user, so the login
		// then fails with an alert.
		answerLoginScreen(activity, new Intent()
			.putExtra("id", System.getProperty("facebook.user.id"))
			.putExtra("name", System.getProperty("facebook.user.name")));
		System.out.println("Logged in: " + facebook.facebookIsLoggedIn() + ", as " + WHSFaceBookUtil.userName + " (" + WHSFaceBookUtil.userId + ")");

		facebook.facebookStartPublish("The Ravenmark holds", "https://example.com/ravenmark.png", "https://example.com/ravenmark", "Our company won the battle of the ford.");
		// No account this time: the screen opened by the publish only grants publish_actions to
		// the session that is already open.
		answerLoginScreen(activity, null);

		facebook.facebookStartLogout();
		System.out.println("Logged in: " + facebook.facebookIsLoggedIn());
	}

	private static void answerLoginScreen(Activity activity, Intent answer) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// A step may open no screen; for example, a publish on a session that is not open gets a
		// posted error instead, so a missing screen is skipped.
		if (screen != null) {
			shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, answer);
		}
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			System.out.println("Alert: " + shadowOf(alert).getMessage());
			// Dismissed so that the next step does not print it again, since getLatestAlertDialog
			// keeps returning the same dialog.
			alert.dismiss();
		}
	}
}

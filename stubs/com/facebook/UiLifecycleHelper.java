// Stand-in for the Facebook SDK 3.x class of this name, for running the game's code without it:
// it keeps the active session and hands it the login screen's answers.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * savedInstanceState is ignored here, and onSaveInstanceState stores nothing. The SDK saves
	 * the active session in the bundle and restores it here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session());
		}
		Session.getActiveSession().addCallback(callback);
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(callback);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(callback);
		}
	}
}

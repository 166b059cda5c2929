/*
 * Passes each lifecycle callback to the WHSFaceBookUtil from sharedInstance(this), always after
 * the matching superclass call, so the Facebook session follows the activity's life. The static
 * notify methods report back. A login fills WHSFaceBookUtil's static userId, userName and
 * active_session, a logout nulls them, and a failure only logs.
 */
package com.lanlevik.ravenmarksoe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.lanlevik.facebook.util.WHSFaceBookUtil;

/**
 * The game's activity. Its screen is drawn by the game's engine, which is not part of this
 * project; here it hands its lifecycle to WHSFaceBookUtil and hears back what Facebook did.
 */
public class RavenmarkSOE extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WHSFaceBookUtil.sharedInstance(this).facebookUtilOnCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WHSFaceBookUtil.sharedInstance(this).facebookUtilOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WHSFaceBookUtil.sharedInstance(this).facebookUtilOnPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WHSFaceBookUtil.sharedInstance(this).facebookUtilOnDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WHSFaceBookUtil.sharedInstance(this).facebookUtilOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		WHSFaceBookUtil.sharedInstance(this).facebookUtilOnSaveInstanceState(outState);
	}

	/**
	 * The session stored is whatever Session.getActiveSession() holds at the call. accessToken and
	 * expirationDate are not kept; they are only written to the log under the tag RavenmarkSOE.
	 */
	public static void notifyOfFacebookLoginSuccess(String id, String name, String accessToken, String expirationDate) {
		WHSFaceBookUtil.userId = id;
		WHSFaceBookUtil.userName = name;
		WHSFaceBookUtil.active_session = Session.getActiveSession();
		Log.i("RavenmarkSOE", "Facebook login: " + name + " (" + id + "), token " + accessToken + " until " + expirationDate);
	}

	public static void notifyOfFacebookLoginFailure() {
		Log.i("RavenmarkSOE", "Facebook login failed");
	}

	/**
	 * Nulls the same three fields that the login notification sets, so a later read of userId
	 * finds no user.
	 */
	public static void notifyOfFacebookLogout() {
		WHSFaceBookUtil.userId = null;
		WHSFaceBookUtil.userName = null;
		WHSFaceBookUtil.active_session = null;
		Log.i("RavenmarkSOE", "Facebook logout");
	}
}

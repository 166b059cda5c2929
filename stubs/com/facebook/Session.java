// Stand-in for the Facebook SDK 3.x Session, for running the game's code without Facebook's
// servers: the login screen is an activity of the action LOGIN_ACTION, started for a result, whose
// answer (RESULT_OK with the account in the extras "id" and "name") opens the session or grants
// the permissions asked for.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {

	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final int LOGIN_REQUEST_CODE = 64206;
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession = null;

	private final List<StatusCallback> callbacks = new ArrayList<>();
	private final List<String> permissions = new ArrayList<>();
	private List<String> waitingPermissions = Collections.emptyList();
	private SessionState state = SessionState.CREATED;
	private String accessToken = null;
	private Date expirationDate = null;
	String userId = null;
	String userName = null;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		final Activity activity;
		List<String> permissions = Collections.emptyList();
		StatusCallback callback = null;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final Activity activity;
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.activity = activity;
			this.permissions = Arrays.asList(permissions);
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Always makes, stores and returns a new session, even when allowLoginUI is false. The SDK
	 * returns null in that case unless it can load a cached token.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session();
		activeSession.addCallback(callback);
		if (allowLoginUI) {
			activeSession.openForRead(new OpenRequest(activity));
		}
		return activeSession;
	}

	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		setState(SessionState.OPENING, null);
		showLoginScreen(request.activity, request.permissions);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	private void requestNewPermissions(NewPermissionsRequest request) {
		if (isOpened()) {
			showLoginScreen(request.activity, request.permissions);
			return;
		}
		// The error goes to the callbacks on a later main-loop turn, and the state is unchanged.
		// The SDK instead throws UnsupportedOperationException from the call.
		final Exception error = new UnsupportedOperationException("New permissions can only be requested on an open session.");
		new Handler(Looper.getMainLooper()).post(() -> setState(state, error));
	}

	private void showLoginScreen(Activity activity, List<String> asked) {
		waitingPermissions = asked;
		Intent intent = new Intent(LOGIN_ACTION).putExtra("permissions", asked.toArray(new String[0]));
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE) {
			return false;
		}
		List<String> granted = waitingPermissions;
		waitingPermissions = Collections.emptyList();
		if (resultCode != Activity.RESULT_OK) {
			Exception error = new FacebookOperationCanceledException("The Facebook login was cancelled.");
			setState(state == SessionState.OPENING ? SessionState.CLOSED_LOGIN_FAILED : state, error);
			return true;
		}
		permissions.addAll(granted);
		if (state == SessionState.OPENING) {
			// The token is a random UUID, and the expiry is now plus a fixed 60 days, instead of
			// values Facebook issues.
			accessToken = UUID.randomUUID().toString();
			expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
			userId = data == null ? null : data.getStringExtra("id");
			userName = data == null ? null : data.getStringExtra("name");
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.OPENED_TOKEN_UPDATED, null);
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		accessToken = null;
		expirationDate = null;
		userId = null;
		userName = null;
		setState(SessionState.CLOSED, null);
	}

	/**
	 * Callbacks run at once on the calling thread, unlike the SDK, which delivers state changes
	 * through a handler.
	 */
	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED || state == SessionState.CLOSED;
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}
}

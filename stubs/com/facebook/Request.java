// Stand-in for the Facebook SDK 3.x class of this name, for running the game's code without
// Facebook's servers: the Me request answers the session's account, and a status update is
// written to the log under the tag "Facebook" instead of being sent.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

public class Request {

	private final Session session;
	private final GraphUserCallback userCallback;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback userCallback, Callback callback) {
		this.session = session;
		this.userCallback = userCallback;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	/**
	 * place and tags are ignored here.
	 */
	public static Request newStatusUpdateRequest(Session session, String message, Object place, Object tags, Callback callback) {
		Request request = new Request(session, null, callback);
		request.parameters.putString("message", message);
		return request;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Posts execute to the main looper and contacts no server, unlike the SDK, which sends the
	 * request on a background task.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(this::execute);
	}

	private void execute() {
		boolean open = session != null && session.isOpened();
		if (userCallback != null) {
			boolean known = open && session.userId != null;
			userCallback.onCompleted(known ? new GraphUser(session.userId, session.userName) : null, new Response());
			return;
		}
		if (open && session.getPermissions().contains("publish_actions")) {
			Log.i("Facebook", "Posted \"" + parameters.getString("message") + "\" with " + parameters);
		}
		if (callback != null) {
			callback.onCompleted(new Response());
		}
	}
}

// Stand-in for the Facebook SDK 3.x class of this name, for running the game's code without
// Facebook's servers: the feed dialog shows the story and posts nothing.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, final Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle(params.getString("name"));
		TextView story = new TextView(context);
		story.setId(android.R.id.message);
		story.setText(params.getString("caption") + "\n" + params.getString("description") + "\n" + params.getString("link"));
		setContentView(story);
		// Any dismissal reports success with the given params. The SDK passes a
		// FacebookOperationCanceledException when the user closes the dialog.
		setOnDismissListener(dialog -> {
			if (listener != null) {
				listener.onComplete(params, null);
			}
		});
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener = null;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}

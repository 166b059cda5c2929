// Stand-in for the Facebook SDK 3.x class of this name, for running the game's code without it.
package com.facebook.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {

	public enum ShareDialogFeature {
		SHARE_DIALOG,
	}

	public static class PendingCall {
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	/**
	 * True when the Facebook app is installed.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		// The features are ignored here; the SDK also checks that the installed app supports them.
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

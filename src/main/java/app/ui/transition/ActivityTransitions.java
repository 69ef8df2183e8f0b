/*
 * Starts an activity that scales up from the centre of a given view, through the single shared
 * Companion instance.
 */
package app.ui.transition;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityTransitions {

	public static final Companion shared = new Companion();

	public static final class Companion {
		private Companion() {
		}

		public final void startWithScaleAnimation(Activity activity, Intent intent,
		                                          int requestCode, View view) {
			Intrinsics.checkNotNullParameter(activity, "activity");
			Intrinsics.checkNotNullParameter(view, "view");
			// The new window grows from a 0 by 0 rectangle at the view's centre. For a 200 by 100
			// view that point is (100, 50).
			ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view,
					view.getWidth() / 2, view.getHeight() / 2, 0, 0);
			// A positive request code starts the activity for a result; 0 or a negative code
			// starts it plainly.
			if (requestCode > 0)
				activity.startActivityForResult(intent, requestCode, options.toBundle());
			else activity.startActivity(intent, options.toBundle());
		}

	}
}

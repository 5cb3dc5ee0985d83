// Stand-in for the DirectTap ad SDK's icon builder (an ad service, not available here). The row it
// builds is laid out as asked and shows no ads.
package com.directtap;

import android.app.Activity;

public class DirectTap {
	public static class Icon {
		private final Activity activity;
		private int orientation;

		public Icon(Activity activity) {
			this.activity = activity;
		}

		public Icon setReleaseOnDetached(boolean release) {
			return this;
		}

		public Icon setIconSize(int size) {
			return this;
		}

		public Icon setIconPosition(int gravity) {
			return this;
		}

		public Icon setIconNumber(int number) {
			return this;
		}

		public Icon setIconOrientation(int orientation) {
			this.orientation = orientation;
			return this;
		}

		public Icon setRefreshTimeInterval(long millis) {
			return this;
		}

		public DirectTapIcon build() {
			DirectTapIcon icon = new DirectTapIcon(activity);
			icon.setOrientation(orientation);
			return icon;
		}
	}
}

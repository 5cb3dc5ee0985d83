// Stand-in for the DirectTap ad SDK's icon row (an ad service, not available here): an empty row.
package com.directtap;

import android.content.Context;
import android.widget.LinearLayout;

public class DirectTapIcon extends LinearLayout {
	public DirectTapIcon(Context context) {
		super(context);
	}
}

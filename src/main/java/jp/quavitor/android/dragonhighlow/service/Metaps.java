/*
 * Shows a row of DirectTap icons at the bottom of a given view group and later removes them.
 * directTapComponent builds the icon view, wraps it in a RelativeLayout and adds that layout to
 * the group. It keeps the icon, layout and group in fields so directTapDestroy can detach them in
 * reverse order.
 */
package jp.quavitor.android.dragonhighlow.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.directtap.DirectTap;
import com.directtap.DirectTapIcon;

import jp.quavitor.android.dragonhighlow.names.DebugLogger;

public class Metaps {
	/** ログタグ */
	protected final static String TAG = "Java/Metaps";

	private DirectTapIcon directTapIcon = null;
	private RelativeLayout layout = null;
	private ViewGroup vGroup = null;
	
	@SuppressLint("NewApi")
	public void directTapComponent(Activity act,ViewGroup group){
		// Metaps Lv.2 DirectTapの使用の始まり

		//インジケータの表示位置
		final int iconPosition = Gravity.BOTTOM;
		//インジケータの大きさ
		final int iconSize = 72;
		//インジケータの表示数
		final int iconNumber = 5;
		//インジケータの配置方向
		final int orientation = LinearLayout.HORIZONTAL;

		// The refresh interval is handed straight to the icon builder, along with the size, count,
		// position and orientation above.
		final long refreshTimeInterval = 7000L;

		//DirectTapアイコンのインスタンス化
		    directTapIcon = new DirectTap.Icon(act)
		            .setReleaseOnDetached(true)
		            .setIconSize(iconSize)
		            .setIconPosition(iconPosition)
		            .setIconNumber(iconNumber)
		            .setIconOrientation(orientation)
		            .setRefreshTimeInterval(refreshTimeInterval)
		            .build();

		    //DirectTapアイコンを表示するようやつレイアウト
		    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    // ALIGN_PARENT_BOTTOM puts the icons at the bottom of the wrapping RelativeLayout,
		    // which itself sizes to its content.
		    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    //リレイティブレイアウトインスタンス化
		    layout = new RelativeLayout(act);
		    layout.addView(directTapIcon, layoutParam);
		    group.addView(layout);

		    // The group is kept so directTapDestroy can remove the layout from the same parent it
		    // was added to.
		    vGroup = group;
		    
		// Metaps Lv.2 DirectTapの使用の終わり

	}
	
	public void directTapDestroy(){
		// When no icon exists, the method does nothing: either directTapComponent was never called
		// or the icon was already destroyed.
		if(directTapIcon != null){
		    DebugLogger.Loger(2, TAG, "_metaps：directTapDestroy_");
			// The icon comes out of the layout first, then the layout out of the group, reversing
			// the order in which they were added.
			layout.removeView(directTapIcon);
			vGroup.removeView(layout);
			directTapIcon.removeAllViews();
			// Clearing the field makes a second destroy call a no-op.
			directTapIcon = null;
		}
	}
}

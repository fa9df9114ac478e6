/*
 * A RelativeLayout subclass that only passes its context to the parent constructor.
 */
package jp.meldatra.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * GameBaseActivity のメインレイアウト
 */
public class ExRelativeLayout extends RelativeLayout {
	public ExRelativeLayout(Context context) {
		super(context);
	}
}

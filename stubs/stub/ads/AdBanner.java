/*
 * Stand-in for the ad network's banner: a plain view that shows the word "Ad" on its own
 * background. It loads nothing from any network.
 */
package stub.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Ad banner stand-in: the word "Ad", dark text on a yellow strip.
 */
public class AdBanner extends TextView {

	public AdBanner(Context context) {
		super(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(0xFFFFD54F);
		setGravity(Gravity.CENTER);
		setTextSize(18);
		setPadding(pad, pad, pad, pad);
		setMinHeight(6 * pad);
	}
}

// Stand-in for the Youmi ad SDK, which can't be had here: an empty banner of the given size
// that loads no ad.
package net.youmi.android.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

	public AdView(Context context, AdSize size) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
	}

	/**
	 * The listener is ignored, so no callback fires, unlike the SDK's banner.
	 */
	public void setAdListener(AdViewLinstener listener) {
	}
}

// Stand-in for the gfan statistics SDK, which can't be had here: it keeps the calls the app
// makes and reports nothing.
package com.gfan.sdk.statitistics;

import android.content.Context;

public class GFAgent {

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}
}

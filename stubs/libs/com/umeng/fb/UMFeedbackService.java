// Stand-in for the Umeng feedback SDK (com.umeng.fb.UMFeedbackService): opening the feedback screen
// does nothing; not the real SDK.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
	}
}

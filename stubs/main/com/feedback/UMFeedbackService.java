package com.feedback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UMeng feedback SDK, which can't be had: each call is recorded in {@link #calls}; no feedback
 * screen opens and nothing is sent.
 */
public class UMFeedbackService {
	public static final List<String> calls = new ArrayList<String>();

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		calls.add("enableNewReplyNotification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		calls.add("openUmengFeedbackSDK");
	}
}

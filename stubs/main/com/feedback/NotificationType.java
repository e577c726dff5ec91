package com.feedback;

/** Stand-in for the UMeng feedback SDK's notification type (the SDK can't be had). */
public enum NotificationType {
	NotificationBar
}

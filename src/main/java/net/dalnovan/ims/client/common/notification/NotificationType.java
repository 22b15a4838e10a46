package net.dalnovan.ims.client.common.notification;

/**
ENUM class for notification type.
**/
public enum NotificationType{
	/**
	 * The mandatory type passed to MLNotification.Builder.
	 */
	INVITATION_OFF_SCREEN,
	EXPIRED_INVITATION;
}

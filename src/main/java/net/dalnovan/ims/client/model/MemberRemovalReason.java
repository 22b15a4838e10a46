package net.dalnovan.ims.client.model;

/**
 * Why a member left an incident (RemoveIncidentNetMember).
 */
public enum MemberRemovalReason {
	LEFT,
	DECLINED,
	TIMEOUT,
	CANCELLED,
	UNKNOWN
}

/*
 * Package-only setters that change only a profile's system field.
 */
package net.rendara.nms.common.domain;

interface UserProfilePvtIface extends SrnObjectPvtIface
{
	void pvtSetSystem(System newTarget);

	void pvtNullifySystem();

	void pvtDeleteChildOfSystem();

}

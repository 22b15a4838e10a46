/*
 * Package-only operations that change one side of a talk group's associations without updating the
 * other object.
 */
package net.rendara.nms.common.domain;

import java.util.Set;

interface TalkGroupPvtIface extends SrnObjectPvtIface
{
	void pvtSetSystem(System newTarget);

	void pvtNullifySystem();

	void pvtDeleteChildOfSystem();

	void pvtAddToTalkGroupLinks(TalkGroupLink newTarget);

	void pvtRemoveFromTalkGroupLinks(TalkGroupLink targetToRemove);

	void setTalkGroupLinks(Set newTarget);

}

/*
 * Package-only operations that each change one side of a link's system or talk group association.
 */
package net.rendara.nms.common.domain;

interface TalkGroupLinkPvtIface extends SrnObjectPvtIface
{
	void pvtSetSystem(System newTarget);

	void pvtNullifySystem();

	void pvtDeleteChildOfSystem();

	void pvtSetTalkGroup(TalkGroup newTarget);

	void pvtNullifyTalkGroup();

}

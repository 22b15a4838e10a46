package net.dalnovan.ims.client.model;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.ims.client.common.devcontrol.IDeviceControl;

/**
 * An endpoint's membership of one incident: its status (invited, accepted),
 * call sign, channel, the conduits it uses, its device controls and where it
 * is. isMemberStatusChanged() and hasControllableChanged() tell what the last
 * update changed, until clearUpdates().
 */
public class IncidentMember {
	private final IncidentMLNode incident;
	private MemberStatus memberStatus = MemberStatus.UNKNOWN;
	private boolean memberStatusChanged;
	private String callSign;
	private String channelUsed;
	private String conduitUsed;
	private boolean controllable;
	private boolean controllableChanged;
	private Location location;
	private List<IDeviceControl> devControls = new ArrayList<IDeviceControl>();

	public IncidentMember(IncidentMLNode incident) {
		this.incident = incident;
	}

	public IncidentMLNode getIncident() {
		return incident;
	}

	public MemberStatus getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(MemberStatus memberStatus) {
		if (this.memberStatus != memberStatus) {
			this.memberStatus = memberStatus;
			memberStatusChanged = true;
		}
	}

	public boolean isMemberStatusChanged() {
		return memberStatusChanged;
	}

	public boolean isAccepted() {
		return MemberStatus.ACCEPTED == memberStatus;
	}

	public boolean isInvited() {
		return MemberStatus.INVITED == memberStatus;
	}

	public void clearUpdates() {
		memberStatusChanged = false;
		controllableChanged = false;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public String getChannelUsed() {
		return channelUsed;
	}

	public void setChannelUsed(String channelUsed) {
		this.channelUsed = channelUsed;
	}

	/** the names of the conduits the member uses, blank separated, "*" for all */
	public String getConduitUsed() {
		return conduitUsed;
	}

	public void setConduitUsed(String conduitUsed) {
		this.conduitUsed = conduitUsed;
	}

	public boolean isControllable() {
		return controllable;
	}

	public void setControllable(boolean controllable) {
		if (this.controllable != controllable) {
			this.controllable = controllable;
			controllableChanged = true;
		}
	}

	public boolean hasControllableChanged() {
		return controllableChanged;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public synchronized void addDevControl(IDeviceControl control) {
		IDeviceControl old = getDevControlById(control.getIdentifier());
		if (old != null) {
			devControls.remove(old);
		}
		devControls.add(control);
	}

	/** @return the device control with the identifier, null if none */
	public synchronized IDeviceControl getDevControlById(String identifier) {
		for (IDeviceControl control : devControls) {
			if (control.getIdentifier().equals(identifier)) {
				return control;
			}
		}
		return null;
	}

	public synchronized void removeAllDevControl() {
		devControls.clear();
	}
}

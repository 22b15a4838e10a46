package net.dalnovan.atTeam;

/**
 * A talk group as the TIM lists it: its name and the id of the incident
 * it is online in ("NULL" when it is offline).
 */
public class TalkGroup {

	private String name;
	private String incidentId;

	public TalkGroup(String name, String incidentId) {
		this.name = name;
		this.incidentId = incidentId;
	}

	public String getIncidentId() {
		return incidentId;
	}
}

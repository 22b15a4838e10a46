// Stand-in for com.codac.gri.common.BossStateEnu (code-generator runtime no registry serves): a session's state;
// the domain classes use only Start.
package com.codac.gri.common;

public enum BossStateEnu {
	Start
}

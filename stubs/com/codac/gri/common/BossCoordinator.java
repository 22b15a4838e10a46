// Stand-in for com.codac.gri.common.BossCoordinator (code-generator runtime no registry serves): the session that
// creates and owns the domain elements. The domain classes call no member of it.
package com.codac.gri.common;

public interface BossCoordinator {
}

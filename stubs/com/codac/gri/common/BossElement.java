// Stand-in for com.codac.gri.common.BossElement (code-generator runtime no registry serves): an element owned by a
// BossCoordinator session. The domain classes call no member of it.
package com.codac.gri.common;

public interface BossElement extends GriObject {
}

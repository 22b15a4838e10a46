// Stand-in for com.codac.gri.common.GriObject (code-generator runtime no registry serves): the root type of the
// generated domain objects, which the SmartLink servers send to their clients. The domain classes call no member of it.
package com.codac.gri.common;

public interface GriObject extends java.io.Serializable {
}

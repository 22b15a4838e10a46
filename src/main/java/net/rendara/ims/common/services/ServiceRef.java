/*
 * ObjectRef that names a target service. The service-name and service-id accessors map directly
 * onto the inherited name and id accessors, so both views read and write the same inherited
 * values.
 */
package net.rendara.ims.common.services;

import net.rendara.ims.common.ObjectRef;

public class ServiceRef extends ObjectRef {

    public ServiceRef() {
    }

    public ServiceRef(ServiceRef serviceRef) {
        super(serviceRef);
    }

    public String getTargetService() {
        return getName();
    }

    public void setTargetService(String serviceName) {
        setName(serviceName);
    }

    public Integer getServiceId() {
        return getId();
    }

    public void setServiceId(Integer id) {
        setId(id);
    }
}

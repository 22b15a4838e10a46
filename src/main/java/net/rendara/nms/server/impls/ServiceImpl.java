/*
 * Base for server services: each instance keeps a name and an id taken from its hashCode at
 * construction, and reports both through a ServiceRef.
 */
package net.rendara.nms.server.impls;

import net.rendara.nms.common.services.Service;
import net.rendara.nms.common.services.ServiceRef;

/**
 * ServiceImpl.java
 */
public abstract class ServiceImpl implements Service
{
    private String serviceName;
    private Integer serviceId;

    public ServiceImpl()
    {
        serviceId = new Integer(this.hashCode());
    }

    public void setServiceName(String name)
    {
        serviceName = name;
    }

    /**
     * Builds a new ServiceRef on every call; the name is null until setServiceName runs.
     */
    public ServiceRef getServiceRef()
    {
        ServiceRef ref = new ServiceRef();
        ref.setServiceName(serviceName);
        ref.setServiceId(serviceId);
        return ref;
    }
}

/*
 * Presents the inherited ObjectRef name and id as a service name and service id. Each accessor
 * only delegates to the matching inherited property, so both views read and write the same values.
 */
package net.rendara.nms.common.services;

import net.rendara.nms.common.ObjectRef;

/**
 * ServiceRef.java
 *
*/

public class ServiceRef extends ObjectRef
{
    public ServiceRef()
    {
        super();
    }

    public String getServiceName()
    {
        return super.getName();
    }

    public void setServiceName(String serviceName)
    {
        super.setName(serviceName);
    }

    public Integer getServiceId()
    {
        return super.getId();
    }

    public void setServiceId(Integer id)
    {
        super.setId(id);
    }
}

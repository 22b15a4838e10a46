package net.rendara.nms.common.services;

/**
 * Service.java
 */
public interface Service
{
    public ServiceRef getServiceRef();

}

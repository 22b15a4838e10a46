/*
 * Base contract for services: each is serializable and reports its own ServiceRef.
 */
package net.rendara.nms.common.services;

/**
 * Service.java
 */
public interface Service extends java.io.Serializable
{
    public ServiceRef getServiceRef();

}

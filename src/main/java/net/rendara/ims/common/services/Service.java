package net.rendara.ims.common.services;

/**
 * Interface for all service interfaces.
 */
public interface Service {

   /**
    * Every service exposes a ServiceRef carrying its name and id.
    */
   ServiceRef getServiceRef();
}

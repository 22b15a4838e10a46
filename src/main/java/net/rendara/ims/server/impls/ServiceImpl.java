/*
 * Base for server services: Spring injects the application context, setServiceName sets a
 * configured name, and getServiceRef pairs that name with an identity-derived id into a ServiceRef
 * that clients use to address this service.
 */
package net.rendara.ims.server.impls;

import net.rendara.ims.common.services.Service;
import net.rendara.ims.common.services.ServiceRef;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The base management service object.
 */
public abstract class ServiceImpl
    implements Service, ApplicationContextAware
{
  private String serviceName;
    private ApplicationContext ctx;

    public void setApplicationContext(ApplicationContext ctx)
         throws BeansException {
      this.ctx = ctx;
    }

    public ApplicationContext getApplicationContext() {
      return ctx;
    }

    /**
     * Computed once at construction from the identity hash, so every ServiceRef from one instance
     * carries the same id.
     */
    private Integer serviceId = new Integer(this.hashCode());

    public void setServiceName(String serviceName) {
      this.serviceName = serviceName;
    }

    public ServiceRef getServiceRef() {
       ServiceRef ref = new ServiceRef();
       ref.setTargetService(serviceName);
       ref.setServiceId(serviceId);
       return ref;
     }
}

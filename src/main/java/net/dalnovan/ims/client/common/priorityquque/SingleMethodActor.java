/*
 * Actor that turns start and stop into reflective calls on a wrapped object: the setters name a
 * public method and its arguments for each event, and start or stop look that method up and invoke
 * it. Nothing happens until the object and the matching method name are set. Lookup and call
 * failures are logged rather than thrown, so a queue calling these methods carries on.
 */
package net.dalnovan.ims.client.common.priorityquque;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SingleMethodActor implements Actor {
	
	private static Log logger = LogFactory.getLog(SingleMethodActor.class);
	
	private String id;
	private String secondaryId;
	private String tertiaryId;
	
	private Object srcObject;

	private String startMethodName;
	
	private Object[] startParam;
	
	private String stopMethodName;
	
	private Object[] stopParam;

	/**
	 * Secondary and tertiary ids stay null unless the longer constructors are used, which keeps
	 * this actor out of the two- and three-id queue searches.
	 */
	public SingleMethodActor(String id, Object srcObject){
		this.id = id;
		this.srcObject = srcObject;
	}
	
	public SingleMethodActor(String id, String secondaryId, Object srcObject){
		this(id, srcObject);
		this.secondaryId = secondaryId;
	}
	
	public SingleMethodActor(String id, String secondaryId, String tertiaryId, Object srcObject){
		this(id, secondaryId, srcObject);
		this.tertiaryId = tertiaryId;
	}
	
	public String getId() {		
		return id;
	}
	
	public String getSecondaryId(){
		return secondaryId;
	}
	
	public String getTertiaryId(){
		return tertiaryId;
	}

	public void start(int priority) {
		if(srcObject != null && startMethodName != null){
			
			Class[] paramClasses = null;
			
			// Parameter types come from the runtime classes of the arguments, so each argument
			// must be non-null and the target method must declare those exact types, such as
			// Integer rather than int, for getMethod to find it.
			if(startParam != null){
				paramClasses = new Class[startParam.length];
				int i = 0;
				for(Object object : startParam){
					paramClasses[i++] = object.getClass();
				}
				
				// an Integer first parameter receives the current priority
				if(paramClasses[0].equals(Integer.class)){
					// The stored array is overwritten in place, so a placeholder Integer such as 0
					// becomes 3 when the actor sits at index 3.
					startParam[0] = new Integer(priority);
				}
			}
			
			try {
				// With no parameters set, a null type array and null arguments select and call the
				// no-argument method of that name.
				Method method = srcObject.getClass().getMethod(startMethodName, paramClasses);
				
				method.invoke(srcObject, startParam);
			} catch (SecurityException e) {
				logger.error("", e);
			} catch (NoSuchMethodException e) {
				logger.error("", e);
			} catch (IllegalArgumentException e) {
				logger.error("", e);
			} catch (IllegalAccessException e) {
				logger.error("", e);
			} catch (InvocationTargetException e) {
				logger.error("", e);
			}
		}

	}

	public void stop() {
		if(srcObject != null && stopMethodName != null){
			
			Class[] paramClasses = null;
			
			// Stop passes its arguments unchanged; unlike start, it never injects the priority.
			if(stopParam != null){
				paramClasses = new Class[stopParam.length];
				int i = 0;
				for(Object object : stopParam){
					paramClasses[i++] = object.getClass();
				}
			}
			
			try {
				Method method = srcObject.getClass().getMethod(stopMethodName, paramClasses);
				
				method.invoke(srcObject, stopParam);
			} catch (SecurityException e) {
				logger.error("", e);
			} catch (NoSuchMethodException e) {
				logger.error("", e);
			} catch (IllegalArgumentException e) {
				logger.error("", e);
			} catch (IllegalAccessException e) {
				logger.error("", e);
			} catch (InvocationTargetException e) {
				logger.error("", e);
			}
		}
	}

	//--------------------------------------------------------------------------------
    // Gets and Sets

    public String getStartMethodName(){
    	return startMethodName;
    }

    public Object[] getStartParam(){
    	return startParam;
    }

    public String getStopMethodName(){
    	return stopMethodName;
    }
    
    public Object getStopParam(){
    	return stopParam;
    }

    public void setStartMethodName(String str){
    	startMethodName = str;
    }
    
    public void setStartParam(Object... objs){
    	startParam = objs;
    }
    
    public void setStopMethodName(String str){
    	stopMethodName = str;
    }    
    
    public void setStopParam(Object... objs){
    	stopParam = objs;
    }
}

/*
 * Holds a control type, a value and an ActionState sub-state, all set once in the constructor,
 * plus a test for whether the value is on.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.ui.constants.ActionState;

public class DeviceControl {
      private String controlType;
      private String controlValue;
      private  ActionState controlSubState;
      
      
      public DeviceControl(String type, String value,  ActionState subState){
    	  controlType=type;
    	  controlValue=value;
    	  controlSubState = subState;
    	  
      }
      public String getType(){
    	  return controlType;
      }
      public String getControlValue(){
    	  return controlValue;
      }
	public ActionState getControlSubState() {
		return controlSubState;
	}
	
	/**
	 * The match is exact and case-sensitive, so "On" gives false. A null value also gives false
	 * instead of throwing.
	 */
	public boolean isOnValue() {		 
		boolean ret = false;
		if (controlValue!=null){
			ret = controlValue.equals("on");
		}
		return ret;
	}
}

/*
 * Channel event that carries an ordered list of DeviceControl entries.
 */
package net.rendara.ims.common.events;

import java.util.ArrayList;
import java.util.List;

public class DeviceControlEvent extends ChannelEvent{
        /**
         * Created lazily by addControl, so getContorls returns null before the first add and again
         * after dispose.
         */
        private List<DeviceControl> controls;
        public DeviceControlEvent(Object source) {
		super(source);
	}
        public void addControl(DeviceControl control){
        	if (controls==null){
        		controls=new ArrayList<DeviceControl>();
        	}
        	controls.add(control);
        }
        public List<DeviceControl> getContorls(){
        	return controls;
        }
        /**
         * Empties the list and then drops it; a later addControl starts a new one.
         */
        public void dispose(){
        	if (controls!=null){
        		controls.clear();
        	}
        	controls=null;
        }
}

/*
 * Declares the two resource kinds and six lifecycle steps, each step carrying a numeric code from
 * -1 to 4 that subclasses use to index label arrays.
 */
package net.rendara.ims.client.iws.ui.constants;

public interface ActionState {    
    
    public enum StateType {
        VIDEO,
        MONITOR
    }
    
    public enum StateValue {
        
        FAILED(-1),
        IDLE(0),
        INITIATING(1),
        PROCEEDING(2),
        CONNECTED(3),
        RECEIVING(4);
        
        private final int constant;
        
        StateValue(int num) {
            constant = num;
        }
        
        public int value() {
            return constant;
        }
    }
    
    StateValue value();
}

/*
 * Maps a numeric connection state to a StateValue and wraps it in a monitor or video variant. Each
 * variant's toString picks a display label from a string array that the subclass supplies. valueOf
 * is the only factory shown, subclasses provide nothing but the label array, and equality and
 * hashing depend only on the wrapped StateValue.
 */
package net.rendara.ims.client.iws.ui.constants;

public abstract class AbstractActionState implements ActionState {
    
    private StateValue state;
    
    protected AbstractActionState(StateValue state) {
        this.state = state;
    }
    
    /**
     * Returns null when value is outside -1..4 or type is null; for example valueOf(2, VIDEO)
     * yields a VideoStateResource wrapping PROCEEDING.
     */
    public static ActionState valueOf(int value, StateType type) {
        StateValue tempState = null;
        switch (value) {
        case -1:
            tempState = StateValue.FAILED;
            break;
        case 0:
            tempState = StateValue.IDLE;
            break;
        case 1:
            tempState = StateValue.INITIATING;
            break;
        case 2:
            tempState = StateValue.PROCEEDING;
            break;
        case 3:
            tempState = StateValue.CONNECTED;
            break;
        case 4:
            tempState = StateValue.RECEIVING;
            break;                    
        }
        
        ActionState state = null;
        if (tempState != null) {
            if (StateType.MONITOR == type) {
                state = new MonitorStateResource(tempState);
            } else if (StateType.VIDEO == type) {
                state = new VideoStateResource(tempState);
            }
        }
        
        return state;
    }
    
    @Override
    public StateValue value() {
        return state;
    }
    
    /**
     * Labels are indexed by numeric state plus one, so the array needs at least six entries:
     * FAILED at index 0 through RECEIVING at index 5.
     */
    protected abstract String[] getResource();
    
    @Override
    public String toString() {
        // Shifts by one because FAILED has value -1; for example CONNECTED (3) reads index 4.
        return getResource()[state.value() + 1];
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        StateValue otherState = null;
        if (obj instanceof AbstractActionState) {
            AbstractActionState other = (AbstractActionState) obj;
            otherState = other.state;
        } else if (obj instanceof StateValue) {
            otherState = (StateValue) obj; 
        } else {
            return false;
        }
            
        if (state == null) {
            if (otherState != null)
                return false;
        } else if (state != otherState)
            return false;
        return true;
    }

}

/*
 * Supplies monitor labels for AbstractActionState.toString; the sixth entry is empty, so a
 * RECEIVING monitor state displays as an empty string.
 */
package net.rendara.ims.client.iws.ui.constants;

class MonitorStateResource extends AbstractActionState {
    
    private static final String[] resource = {"Failed", "Idle", "Contacting the resource", "Waiting for response", "Succeed", ""};
    
    public MonitorStateResource(StateValue state) {
        super(state);
    }

    @Override
    protected String[] getResource() {
        return resource;
    }
}

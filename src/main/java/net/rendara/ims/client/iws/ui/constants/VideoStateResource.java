/*
 * Supplies video-source labels for AbstractActionState.toString, one per state from FAILED to
 * RECEIVING in code order, so every state has non-empty text.
 */
package net.rendara.ims.client.iws.ui.constants;

public class VideoStateResource extends AbstractActionState {
    
    private static final String[] resource = {"Failed", "Idle", "Contacting video source", "Waiting for video", "Connected", "Receiving video"};
    
    protected VideoStateResource(StateValue state) {
        super(state);
    }

    @Override
    protected String[] getResource() {
        return resource;
    }
}

package net.dalnovan.ims.client.model.manager;

import net.dalnovan.ims.client.model.MLNode;

/**
 * A manager for MLNode, support observer, and a list anager for the UI
 */
public class MLMemberManager extends AbstractMLNodeManager {


    /**
     * Both callbacks are no-ops, so member additions and updates notify nothing.
     */
    @Override
    public void fireNodeUpdate(MLNode node) {
    }

    @Override
    public void fireNewNodeAdded(MLNode node) {

    }
}

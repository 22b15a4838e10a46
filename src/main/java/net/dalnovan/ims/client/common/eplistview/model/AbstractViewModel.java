/*
 * Base for view models that are not tree models, holding only the ViewType given at construction.
 */
package net.dalnovan.ims.client.common.eplistview.model;

public abstract class AbstractViewModel implements ViewModel {
	private ViewType type;
	
	protected AbstractViewModel(ViewType type){
		this.type=type;
	}
	
	public ViewType getType() {
		return type;
	}

}

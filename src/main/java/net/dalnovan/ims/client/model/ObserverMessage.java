package net.dalnovan.ims.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The argument an observable list or manager hands its observers: what
 * happened (the mode), to which objects, and in which list (the category).
 */
public class ObserverMessage {

	public enum Mode {
		ADD, REMOVE, REMOVE_ALL, REPAINT, REPOISTION, RELOCATION, CENTER_MAP
	}

	private Mode mode;
	private List arguments = new ArrayList();
	private String category;

	public ObserverMessage(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void addArgument(Object argument) {
		arguments.add(argument);
	}

	public List getArguments() {
		return arguments;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}

package net.rendara.ims.common;

import java.io.Serializable;

/**
 * A light reference to a server object that may be sent over the network:
 * its id, its name and a tag naming its kind.
 */
public class ObjectRef implements Serializable {

	private Integer id;
	private String name;
	private String tag;

	public ObjectRef() {
	}

	public ObjectRef(ObjectRef objectRef) {
		this.id = objectRef.getId();
		this.name = objectRef.getName();
		this.tag = objectRef.getTag();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}

package net.rendara.ims.client.iws.common.exceptions;

/**
 * A public class extending <code>Exception</code> indicating that a node
 * does not exist in current tree model scope
 *
 */
public class NodeNotExistException extends Exception
{
	private Integer nodeId;

	public NodeNotExistException()
	{
	}

	public NodeNotExistException(String message)
	{
		super(message);
	}

	public NodeNotExistException(Integer nodeId)
	{
		super("Node " + nodeId + " does not exist");
		this.nodeId = nodeId;
	}

	public Integer getNodeId()
	{
		return nodeId;
	}
}

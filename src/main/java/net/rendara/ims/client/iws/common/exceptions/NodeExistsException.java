package net.rendara.ims.client.iws.common.exceptions;

/**
 * A public class extending <code>Exception</code> indicating that a node
 * already exists in current tree model scope
 *
 */
public class NodeExistsException extends Exception
{
}

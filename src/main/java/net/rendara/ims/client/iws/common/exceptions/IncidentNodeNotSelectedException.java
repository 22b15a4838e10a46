/*
 * Checked exception type that declares no members of its own.
 */
package net.rendara.ims.client.iws.common.exceptions;

public class IncidentNodeNotSelectedException extends Exception
{
}

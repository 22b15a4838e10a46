/*
 * Checks that IwsUri splits "TYPE/scope/tag" into three parts and rebuilds its string after
 * setUriTag. It must throw InvalidURIException for an unknown type or for fewer than three parts.
 */
package net.rendara.ims.client.iws.common;

import static org.junit.Assert.assertEquals;

import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

import org.junit.Test;

public class IwsUriTest {

	@Test
	public void patchUriSplitsIntoTypeScopeAndTag() throws Exception {
		IwsUri uri = new IwsUri("PATCH/agency1/42");
		assertEquals("PATCH", uri.getUriType());
		assertEquals("agency1", uri.getUriScope());
		assertEquals("42", uri.getUriTag());
		uri.setUriTag("43");
		assertEquals("PATCH/agency1/43", uri.toString());
	}

	@Test(expected = InvalidURIException.class)
	public void unknownTypeIsRefused() throws Exception {
		new IwsUri("FOO/agency1/42");
	}

	@Test(expected = InvalidURIException.class)
	public void uriWithoutThreePartsIsRefused() throws Exception {
		new IwsUri("PATCH/agency1");
	}
}

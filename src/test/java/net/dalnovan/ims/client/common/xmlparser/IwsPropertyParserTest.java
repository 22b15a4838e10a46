/*
 * Saves endpoint lists, their filters, an expanded tree path and an application property through
 * IwsPropertyParser into an XML file, parses the file into a fresh list manager, and checks that
 * each of them comes back. The filters are compared by effect: the restored FilterSet must accept
 * and reject the same endpoints under CriteriaValidator.
 */
package net.dalnovan.ims.client.common.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.filter.CriteriaValidator;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.CriterionOperator;
import net.dalnovan.ims.client.model.filter.CriterionType;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLNodeList;
import net.rendara.ims.client.iws.common.IWSProperties;

import org.junit.Test;

public class IwsPropertyParserTest {

	/**
	 * Builds an IWS node whose id and agency name are both the given text, in the given state, as
	 * input for CriteriaValidator.
	 */
	private static EndpointMLNode endpoint(String agency, MLNode.NodeState state) {
		EndpointMLNode node = new IwsMLNode(agency, null);
		node.setAgnecyName(agency);
		node.setState(state);
		return node;
	}

	@Test
	public void listsFiltersAndTreeStateComeBackFromTheStateFile() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("iws").toString());
		MLEndpointListManager saved = new MLEndpointListManager();
		saved.createEndpointList("Police desks", EndpointListTypeEnum.FILTERED);
		FilterSet agency = new FilterSet("AgencyName");
		// The nested set joins its criteria with OR; holding one criterion, it matches agencies
		// that contain "Police" in any case.
		agency.add(new Criterion(CriterionType.ENDPOINT_AGENCY, CriterionOperator.equal, "(?iu).*Police.*"), CriterionOperator.or);
		FilterSet filters = new FilterSet("Police desks");
		// The outer set holds the agency set and a status criterion; the checks below need both to
		// hold: a busy Police desk passes, while a busy Fire desk and an active Police desk fail.
		filters.add(agency);
		filters.add(new Criterion(CriterionType.ENDPOINT_STATUS, CriterionOperator.equal, MLNode.NodeState.BUSY));
		saved.getList("Police desks").setFilters(filters);
		// The key is the text form of a tree path; isExpanded is later asked with the same string.
		saved.getList("IWS").setExpanded("[IWS, USA, Northern Virginia]", true);
		Properties app = new Properties();
		app.setProperty("selectedTabIndex", "3");

		IwsPropertyParser parser = new IwsPropertyParser();
		File file = File.createTempFile("mlink_iws_state", ".xml");
		// buildDocument takes the lists and the application properties together in one Object
		// array, in that order.
		Files.writeString(file.toPath(), parser.toXMLString(parser.buildDocument(new Object[] { saved.getAllLists(), app })));
		MLEndpointListManager read = new MLEndpointListManager();
		parser.parseDocuemnt(read, parser.parse(file));

		MLNodeList list = read.getList("Police desks");
		assertEquals(EndpointListTypeEnum.FILTERED, list.getType());
		assertTrue(read.getList("IWS").isExpanded("[IWS, USA, Northern Virginia]"));
		// The parsed application properties land in the IWSProperties singleton rather than being
		// returned.
		assertEquals("3", IWSProperties.getInstance().getAppProperty("selectedTabIndex"));
		// the filter read back keeps and drops the same endpoints
		assertTrue(CriteriaValidator.validate(endpoint("Fairfax County Police", MLNode.NodeState.BUSY), list.getFilters()));
		assertFalse(CriteriaValidator.validate(endpoint("Arlington County Fire", MLNode.NodeState.BUSY), list.getFilters()));
		assertFalse(CriteriaValidator.validate(endpoint("Fairfax County Police", MLNode.NodeState.ACTIVE), list.getFilters()));
	}
}

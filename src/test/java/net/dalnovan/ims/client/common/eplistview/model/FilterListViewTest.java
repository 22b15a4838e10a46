/*
 * Builds a filtered search list the way the Search tab does, feeds two endpoints in through the
 * shared EndpointListViewTest context, and checks which endpoint the list keeps and where the
 * community hierarchy views place it. The multi-root search model is given a JTree, a node for the
 * list, a place among the list's observers and the list as a base container, all before handle is
 * called, so it is in place when the endpoints arrive. The last part renames the list through its
 * tree and checks that its contents move with it.
 */
package net.dalnovan.ims.client.common.eplistview.model;

import static net.dalnovan.ims.client.model.manager.EndpointListViewTest.handle;
import static net.dalnovan.ims.client.model.manager.EndpointListViewTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.CriterionOperator;
import net.dalnovan.ims.client.model.filter.CriterionType;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.EndpointListViewTest;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.system.AppContext;

import org.junit.BeforeClass;
import org.junit.Test;

/** A search list of an API 1.5 server's endpoints (placed by their Hierarchy) in the views the list tabs use. */
public class FilterListViewTest {

	@BeforeClass
	public static void startContext() throws Exception {
		// Reuses the AppContext setup of EndpointListViewTest, whose handle and names helpers are
		// also imported.
		EndpointListViewTest.startContext();
	}

	/**
	 * Builds one DefineEndpoint for an IWS in country Utopia, region Coast and community "Harbor
	 * Region", with the given Label as the lowest hierarchy level. GroupName is always Patrol, and
	 * GroupId includes the id so each endpoint gets its own group id.
	 */
	private static String endpoint(String id, String name, String agency, String label) {
		return "<DefineEndpoint><EndpointId>" + id + "</EndpointId><Type>IWS</Type><Name>" + name + "</Name><Agency>" + agency
				+ "</Agency><GroupName>Patrol</GroupName><GroupId>" + id + "-patrol</GroupId><Status>up</Status><IconIndex>1</IconIndex>"
				+ "<Hierarchy><Level1>Utopia</Level1><Level2>Coast</Level2><Label>" + label + "</Label></Hierarchy>"
				+ "<CommunityNameList><CommunityName>Harbor Region</CommunityName></CommunityNameList></DefineEndpoint>";
	}

	@Test
	public void searchListKeepsMatchingEndpointsUnderTheirCommunity() throws Exception {
		// The API version is set on the shared context before any endpoint is handled.
		AppContext.instance().setApiVersion(1.5);
		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
		// as the Search tab makes it: FilterRuleBuilderPane's pattern for "agency name contains Police"
		listMgr.createEndpointList("Police desks", EndpointListTypeEnum.FILTERED);
		FilterSet filters = new FilterSet("Police desks");
		// The value is a regex: (?iu) turns on case-insensitive matching with Unicode case
		// folding, and .*Police.* matches any agency that contains the word, so "Harbor Police"
		// passes and "Harbor Fire" does not.
		filters.add(new Criterion(CriterionType.ENDPOINT_AGENCY, CriterionOperator.equal, "(?iu).*Police.*"));
		listMgr.getList("Police desks").setFilters(filters);
		MultiRootHierarchyModel search = (MultiRootHierarchyModel) AppContext.instance().getViewModelMgr()
				.createViewModel(null, "FILTERED", ViewModel.ViewType.COMMUNITY_MULTI_ROOT_HIERACHY_MODEL);
		search.setjTree(new JTree(search));
		search.addNode("Police desks", null);
		listMgr.addObserver("Police desks", search);
		search.addBaseContainer(listMgr.getList("Police desks"));

		// Both endpoints arrive in one message; only h1, whose agency matches the pattern, is
		// expected in the list.
		handle(endpoint("h1", "Harbor PD", "Harbor Police", "Police") + endpoint("h2", "Harbor FD", "Harbor Fire", "Fire"));
		assertTrue(listMgr.getList("Police desks").hasNodeExists("h1"));
		assertFalse(listMgr.getList("Police desks").hasNodeExists("h2"));
		ViewNode country = search.getFirstNode().findChildByName("Police desks").findChildByName("Utopia");
		// The child names come back comma-joined: under Utopia, the region Coast sits beside the
		// community Harbor Region.
		assertEquals("Coast,Harbor Region", names(country));
		// In the community branch the path runs community, then Label, then GroupName, ending at
		// the endpoint's name.
		assertEquals("Harbor PD", names(country.findChildByName("Harbor Region").findChildByName("Police").findChildByName("Patrol")));

		// A second, single-root community view built straight from the list shows the same path
		// under the country, without a node for the list on top.
		ViewNode community = ((AbstractTreeModelBase) AppContext.instance().getViewModelMgr()
				.createViewModel(listMgr.getList("Police desks"), "Police desks", ViewModel.ViewType.COMMUNITY_HIERACHY_MODEL)).getFirstNode();
		assertEquals("Harbor PD", names(community.findChildByName("Utopia").findChildByName("Harbor Region").findChildByName("Police")
				.findChildByName("Patrol")));

		// renaming the list in its tree keeps its endpoints
		search.valueForPathChanged(new TreePath(search.getFirstNode().findChildByName("Police desks").getPath()), "Harbor desks");
		assertEquals("Harbor desks", names(search.getFirstNode()));
		assertTrue(listMgr.getList("Harbor desks").hasNodeExists("h1"));
		assertEquals("Utopia", names(search.getFirstNode().findChildByName("Harbor desks")));
	}
}

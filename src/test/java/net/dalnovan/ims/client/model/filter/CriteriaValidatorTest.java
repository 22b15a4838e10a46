/*
 * Checks filter evaluation on endpoint nodes. A nested FilterSet of two OR-joined status criteria,
 * an agency pattern criterion and a negated type criterion are combined into one set. Four
 * endpoints then each pass all conditions or fail exactly one.
 */
package net.dalnovan.ims.client.model.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ResourceMLNode;

import org.junit.Test;

public class CriteriaValidatorTest {

	/**
	 * Sets the name to the id and fills in agency and state, and returns the same node so it can
	 * be built inline.
	 */
	private static EndpointMLNode endpoint(EndpointMLNode node, String agency, MLNode.NodeState state) {
		node.setName(node.getId());
		node.setAgnecyName(agency);
		node.setState(state);
		return node;
	}

	@Test
	public void keepsAndRejectsEndpointsByCriteria() throws Exception {
		// (status up or busy) and agency "Metro.*" and not a resource
		FilterSet status = new FilterSet("status");
		status.add(new Criterion(CriterionType.ENDPOINT_STATUS, CriterionOperator.equal, MLNode.NodeState.ACTIVE), CriterionOperator.or);
		status.add(new Criterion(CriterionType.ENDPOINT_STATUS, CriterionOperator.equal, MLNode.NodeState.BUSY), CriterionOperator.or);
		FilterSet filters = new FilterSet("list");
		filters.add(status);
		// The value is used as a pattern: the first assertion shows "Metro Police" matching
		// "Metro.*".
		filters.add(new Criterion(CriterionType.ENDPOINT_AGENCY, CriterionOperator.equal, "Metro.*"));
		Criterion resource = new Criterion(CriterionType.ENDPOINT_TYPE, CriterionOperator.equal, MLNode.NodeType.RESOURCE);
		// setNegative inverts this criterion, so only nodes that are not resources pass it.
		resource.setNegative();
		filters.add(resource);

		assertTrue(CriteriaValidator.validate(endpoint(new IwsMLNode("1", null), "Metro Police", MLNode.NodeState.BUSY), filters));
		// Node 2 fails on status OFFLINE, node 3 on agency County Fire, and node 4, a
		// ResourceMLNode, on the negated type criterion.
		assertFalse(CriteriaValidator.validate(endpoint(new IwsMLNode("2", null), "Metro Police", MLNode.NodeState.OFFLINE), filters));
		assertFalse(CriteriaValidator.validate(endpoint(new IwsMLNode("3", null), "County Fire", MLNode.NodeState.ACTIVE), filters));
		assertFalse(CriteriaValidator.validate(endpoint(new ResourceMLNode("4", null), "Metro Police", MLNode.NodeState.ACTIVE), filters));
	}
}

/*
 * Writes endpoint lists (name, type, expand states, nested filter criteria) and optional
 * configuration properties into an IWSProperties DOM stamped with format version 2, and reads such
 * a DOM back into an endpoint list manager and the application properties. Writing runs
 * buildDocument → addEndpointList → addSingleList → addExpandState and addFilterSet, with
 * addFilterSet recursing into nested filter sets. Reading starts at parseDocuemnt, which stores
 * the document's version in currentVersion before anything else, because the group-id rewrite and
 * the choice between the per-Entry and Expand_States expand-state formats both branch on it.
 * currentVersion is instance state, so a document without a version attribute keeps the value left
 * by the previous parse on the same instance.
 */
package net.dalnovan.ims.client.common.xmlparser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.MLNode.NodeState;
import net.dalnovan.ims.client.model.MLNode.NodeType;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.filter.CriterionOperator;
import net.dalnovan.ims.client.model.filter.CriterionType;
import net.dalnovan.ims.client.model.filter.FilterSet;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLNodeList;
import net.dalnovan.ims.client.model.manager.TreeNodeExpandState;
import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IwsPropertyParser extends AbstractXMLParser {
	private static Log log  = LogFactory.getLog(IwsPropertyParser.class);
	// Marks which version the xml properties are written with
	private final short PROPERTY_VERSION = 2;
	/**
	 * Version of the last parsed document; starts at 0 and is overwritten only when the root
	 * carries a non-empty version attribute. Below 1 it triggers the group-id rewrite; below 2 it
	 * selects the per-Entry expand-state reading.
	 */
	private short currentVersion = 0;
	
	/*
	 * ObjectModels defines:
	 * [0] - Collection<MLNodeList> list
	 * [1] - Properties (optional)
	 */
	@Override
	public Document buildDocument(Object[] objectModels) throws InvalidArgumentException{
		// Only element 0 is type-checked; element 1 is used only when it is present and is a
		// Properties instance, and is otherwise ignored.
		if (!(objectModels[0] instanceof Collection)){
			throw new InvalidArgumentException("The argument is incorrect");
		}
		// Unchecked cast: elements that are not MLNodeList only fail with ClassCastException once
		// addEndpointList iterates them.
		Collection<MLNodeList> collection = (Collection<MLNodeList>)objectModels[0];
		Document doc =null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
			// Create the root element
            Element rootElem = doc.createElement("IWSProperties");
            // Create the ML version attribute
            rootElem.setAttribute("version", String.valueOf(PROPERTY_VERSION));
            doc.appendChild(rootElem);
            
            // Endpoint_List elements are appended before any Config elements, so lists come first
            // in document order.
            addEndpointList(doc, rootElem, collection);
            if (objectModels.length > 1 && objectModels[1] instanceof Properties){
            	propertiesToXML(doc, rootElem, (Properties)objectModels[1]);
            }
            
		} catch (ParserConfigurationException e) {
			// A parser configuration failure is only logged and null is returned, so callers must
			// handle a null document.
			log.error(e);
		}
		
		return doc;
	}

	public String getStringValueOf(Document doc, String viewModel, String[] entryIds, String attr){
		String ret = null;
		String xpath = viewModelXPathBuilder(viewModel, entryIds, attr);
		NodeList list = getValueOf(doc, xpath);
		// Returns the text of the first node the built XPath matches; with an empty entryIds array
		// the path reaches attr directly under the Endpoint_List element.
		ret = list.item(0).getTextContent();
		return ret;		
	}

	public void parseDocuemnt(MLEndpointListManager listMgr, Document doc){
		// The version must be read first because preParser and populateEndpointLists both branch
		// on currentVersion; preParser edits the DOM in place, so the list readers see the
		// rewritten group ids.
		parseCurrentVersion(doc);
		preParser(doc);
		populateEndpointLists(listMgr, doc);
		// Config values are merged into the shared application properties, so keys absent from the
		// document keep their existing values.
		populateProperties(IWSProperties.getInstance().getAppProperties(), doc);
	}
	
	public void populateProperties(Properties properties, Document doc){
		// Searches the whole document, not only the root's children; for a repeated name the later
		// Config element wins because put overwrites. A missing attribute comes back from DOM
		// getAttribute as an empty string.
		NodeList list = doc.getElementsByTagName("Config");
		for (int i = 0; i < list.getLength(); i++){
			Element elem = (Element)list.item(i);
			String name = elem.getAttribute("name");
			String value = elem.getAttribute("value");
			properties.put(name, value);
		}
	}
	
	/**
	 * <Config name="" value="" />
	 * @param doc
	 * @param parent
	 * @param prop
	 */
	public void propertiesToXML(Document doc, Element parent, Properties prop){
		// keySet and get cover only entries stored directly in this object, not its defaults; keys
		// and values are cast to String, so a non-String entry throws ClassCastException.
		Set<Object> keys = prop.keySet();
		for (Object key:keys){
			String value = (String)prop.get(key);
			Element elem = doc.createElement("Config");
			elem.setAttribute("name", (String)key);
			elem.setAttribute("value", value);
			parent.appendChild(elem);
		}
	}
	
	private String viewModelXPathBuilder(String viewModel, String[] entryIds, String attr){
		// Example: viewModel "Main", entryIds {"a","b"}, attr "Uri" gives
		// /IWSProperties/Endpoint_List[Id='Main']/Entry[Id='a']/Entry[Id='b']/Uri; each entry id
		// adds one nested Entry step.
		StringBuilder strBuilder = new StringBuilder("/");
		strBuilder.append("IWSProperties").append("/");
		strBuilder.append("Endpoint_List").append("[").append("Id").append("=").append("'");
		strBuilder.append(viewModel).append("'").append("]").append("/");
		for (int i = 0; i < entryIds.length; i++){
			strBuilder.append("Entry").append("[").append("Id").append("=").append("'");
			strBuilder.append(entryIds[i]).append("'").append("]").append("/");
		}
		strBuilder.append(attr);
		if (log.isDebugEnabled()){
			log.debug("Build xpath as "+strBuilder.toString());
		}
		return strBuilder.toString();
	}
	
	
	private void addEndpointList(Document doc, Element parent, Collection<MLNodeList> epList){
		// An empty collection writes nothing; otherwise each list becomes one Endpoint_List
		// element under the root, in the collection's iteration order.
		if (epList != null && epList.size() == 0) return;
		
		for (MLNodeList list:epList){
			addSingleList(doc, parent, list);
		}
	}
	
	private void addSingleList(Document doc, Element parent, MLNodeList list){
		// Children are written as Id, Expand_States, then Criteria; parseMultiList relies on the
		// list's Id being the first Id descendant, since filter sets also write Id elements later
		// in the subtree.
		Element epListElem = doc.createElement("Endpoint_List");
		parent.appendChild(epListElem);
		
		//create id element
		Element id = doc.createElement("Id");
		id.setTextContent(list.getListName());
		epListElem.appendChild(id);
		
		// Add the type as attribute
		epListElem.setAttribute("Type", list.getType().toString());
		
		addExpandState(doc, list, epListElem);
		// Add the filter object contained in the list
		addFilterSet(doc, epListElem, list.getFilters());
		list.values();
	}
	
	private void addExpandState(Document doc, MLNodeList list, Element parent){
		Hashtable<String, TreeNodeExpandState> expandState = list.getExpandState();
		Element expandElem = doc.createElement("Expand_States");
		
		Set<String> set = expandState.keySet();
		for (String id:set){
			// Only keys whose first character is '[' are saved; every other key is dropped from
			// the file.
			if ('[' == id.charAt(0)){ //skip the non-server object
				Element elem = doc.createElement("IsExpand");
				TreeNodeExpandState node = expandState.get(id);
				elem.setAttribute("name",  id);
				elem.setAttribute("value", String.valueOf(node.getIsExpand()));
				// The time value is written as a decimal long and read back with Long.parseLong in
				// extractVer2ExpandState.
				elem.setAttribute("time", String.valueOf(node.getLastReadTime()));
				expandElem.appendChild(elem);
			}
		}
		// Expand_States is appended even when no key qualifies, so each written list has exactly
		// one such element.
		parent.appendChild(expandElem);
	}
	
	protected void addFilterSet(Document doc, Element parent, FilterSet filters){
		if (filters==null) return;
		// Each filter set becomes one Criteria element, and nested FilterSet criteria recurse into
		// a child Criteria, so the XML mirrors the filter tree. Example: criteria A, B with
		// operators X, Y write Criterion A, Criterion B, CriterionOperator X, CriterionOperator Y,
		// and parseFilterSet pairs them back by index, A with X and B with Y.
		Element criteria = doc.createElement("Criteria");
		parent.appendChild(criteria);
		
		if (StringUtils.isNotEmpty(filters.getId())){
			Element elem = doc.createElement("Id");
			elem.setTextContent(filters.getId());
			criteria.appendChild(elem);
		}
		
		List<Criterion> criteriaList = filters.getCriteria();
		for (Criterion criterion:criteriaList){
			if (criterion instanceof FilterSet){
				addFilterSet(doc, criteria, (FilterSet)criterion);
			} else {
				addCriterion(doc, criteria, criterion);
			}
		}
		
		List<CriterionOperator> operators = filters.getOperators();
		for (CriterionOperator operator : operators){
			addOperator(doc, criteria, operator);			
		}
	}
	
	private void addCriterion(Document doc, Element parent, Criterion criterion){
		Element elem = doc.createElement("Criterion");
		elem.setAttribute("CriterionType", criterion.getType().toString());
		// The value is stored as its toString form; resolveCriterValueFromString turns NodeType
		// and NodeState names back into those values on reading.
		elem.setAttribute("value", criterion.getValue().toString());
		elem.setAttribute("CriterionOperator", criterion.getOperator().toString());
		// Written as "true" or "false" and read back with Boolean.parseBoolean.
		elem.setAttribute("Neg_Criterion", String.valueOf(criterion.isNegative()));
		parent.appendChild(elem);
	}
	
	private void addOperator(Document doc, Element parent, CriterionOperator operator){
		Element elem = doc.createElement("CriterionOperator");
		elem.setAttribute("value", operator.toString());
		parent.appendChild(elem);
	}	
	
	/**
	 * Builds up the endpoint lists, their expanded states and filters
	 * from the property document.
	 *   
	 * @param listMgr
	 * @param doc
	 */
	private void populateEndpointLists(MLEndpointListManager listMgr, Document doc){
		Element root = doc.getDocumentElement();
		parseMultiList(listMgr, root);
	}
	
	private void parseMultiList(MLEndpointListManager listMgr, Element elem){
		// getElementsByTagName searches all descendants in document order.
		NodeList nodeList = elem.getElementsByTagName("Endpoint_List");
		Hashtable <String, Element> listElementMap = new Hashtable<String, Element>();
		for (int i = 0; i < nodeList.getLength(); i++){
			Element epList = (Element)nodeList.item(i);
			// The first Id descendant is the list's own Id because addSingleList writes it before
			// any filter-set Id.
			String listName = epList.getElementsByTagName("Id").item(0).getTextContent();
			
			// Save the xml node into the hashtable
			listElementMap.put(listName, epList);
			// Create the endpoint list
			MLNodeList list = createSingleList(listMgr, listName, epList);
			
			String isExpand = null;
			// Takes the first IsExpand descendant anywhere in the list element. Version 2 IsExpand
			// elements keep their data in attributes and have no text, so this reads an empty
			// string, which parses as false.
			NodeList temp = epList.getElementsByTagName("IsExpand");
			if (temp.getLength() > 0){
				isExpand = temp.item(0).getTextContent().trim();
			} else {
				isExpand = "false";
			}
			
			boolean expandstate = Boolean.parseBoolean(isExpand);
			// Only true is applied; false leaves the list's state as created.
			if (expandstate){
				list.setExpanded(listName, expandstate);
			}

			NodeList criteria = epList.getElementsByTagName("Criteria");
			if (criteria != null && criteria.getLength() > 0 ){
				// The first Criteria in document order is the top-level one, because addFilterSet
				// appends the outer element before recursing.
				FilterSet filters = parseFilterSet((Element)criteria.item(0));
				list.setFilters(filters);
			}
        }
	}
	
	private FilterSet parseFilterSet(Element criteria){
		// getChildNodes returns only direct children, including whitespace text nodes; names that
		// match none of the branches below are skipped, and the contents of nested Criteria are
		// handled by the recursive call.
		NodeList children = criteria.getChildNodes();
	
		FilterSet filters = new FilterSet(null);
		List<Criterion> criteriaList = new ArrayList<Criterion>();
		List<CriterionOperator> operators = new ArrayList<CriterionOperator>();
		
		for (int i = 0; i < children.getLength(); i++){
			String nodeName = children.item(i).getNodeName();
			if ("Criterion".equals(nodeName)){// The node is Criterion
				Element elem = (Element)children.item(i);
				CriterionType type = CriterionType.parse(elem.getAttribute("CriterionType"));
				CriterionOperator operator = CriterionOperator.parse(elem.getAttribute("CriterionOperator"));
				 
				String valueStr = elem.getAttribute("value");
				// Resolve the value to a NodeType or NodeState if it names one
				Object value = resolveCriterValueFromString(valueStr);
				boolean negative = Boolean.parseBoolean(elem.getAttribute("Neg_Criterion"));
				Criterion criterion = new Criterion(type, operator, value);
				if (negative)
					criterion.setNegative();
				criteriaList.add(criterion);
			} else if ("CriterionOperator".equals(nodeName)){ // the node is operator
				Element elem = (Element)children.item(i);
				CriterionOperator operator = CriterionOperator.parse(elem.getAttribute("value"));
				operators.add(operator);
			} else if ("Id".equals(nodeName)){//The node is Id
				filters.setId(((Element)children.item(i)).getTextContent());
			} else if ("Criteria".equals(nodeName)){
				// recur
				Element elem = (Element)children.item(i);
				// A nested set is added to criteriaList like any other criterion and so takes the
				// operator at the same index.
				FilterSet subFilters = parseFilterSet(elem);
				criteriaList.add(subFilters);
			}
		}
		//Now build up the fliterset
		for (int i = 0; i < criteriaList.size(); i++){
			Criterion criterion = criteriaList.get(i);
			CriterionOperator operator = operators.get(i);
			try {
				filters.add(criterion, operator);
			} catch (InvalidArgumentException e) {
				log.error("InvalidArgument", e);
			}
		}
		return filters;
	}
	
	private Object resolveCriterValueFromString(String value){
		Object ret = value;
		// NodeType wins when a string parses as both; each successful parse is performed twice.
		if (NodeType.UNKNOWN != NodeType.parse(value)){
			ret = NodeType.parse(value);
		}else if (NodeState.UNKNOWN != NodeState.parse(value)){
			ret = NodeState.parse(value);
		}
		return ret;
	}
	
	private MLNodeList createSingleList(MLEndpointListManager listMgr, String listName, Element elem){
		// parse the listType information, if existing
		String type = elem.getAttribute("Type");
		// A missing Type attribute reads as an empty string, so the list is created without an
		// explicit type.
		if (StringUtils.isNotEmpty(type)){
			listMgr.createEndpointList(listName, EndpointListTypeEnum.parse(type));
		}else {
			listMgr.createEndpointList(listName);
		}

		// The new list is fetched back from the manager by name rather than returned by the create
		// call.
		MLNodeList list = listMgr.getList(listName); 
		NodeList nodeList = elem.getElementsByTagName("Entry");

		// Versions 0 and 1 read expand state from each Entry element; version 2 and later read the
		// Expand_States element.
		if (currentVersion < 2){
			for (int i = 0; i < nodeList.getLength(); i++){
				extactExpandState(list, (Element)nodeList.item(i));
			}
		} else {
			extractVer2ExpandState(list, elem);
		}

		return list;
	}
	
	private void buildSingleList(MLEndpointListManager listMgr, String listName, Element elem){
		// Custom lists reuse existing nodes from the base list by id; other lists get new nodes
		// built in the format matching currentVersion.
		boolean isCustomList = listMgr.isCustomList(listName);
		
		NodeList nodeList = elem.getElementsByTagName("Entry");
		
		// Expand state is reapplied here only for version 2 documents; older formats carry it
		// inside each Entry.
		if (currentVersion >= 2){
			extractVer2ExpandState(listMgr.getList(listName), elem);
		}
		
		for (int i = 0; i < nodeList.getLength(); i++){
			if (isCustomList){
				fetchAndAddNode(listMgr, listName, (Element)nodeList.item(i));
			} else {
				if (currentVersion < 2){
					createNode(listMgr, listName, (Element)nodeList.item(i));
				} else {
					createVer2Node(listMgr, listName, (Element)nodeList.item(i));
				}
			}
		}
	}
	private void extractVer2ExpandState(MLNodeList list, Element fromElement){
		// Only the first Expand_States descendant is used; if none exists nothing is set.
		Element expandState = (Element)fromElement.getElementsByTagName("Expand_States").item(0);
		if (expandState != null){
			NodeList nodeList = expandState.getElementsByTagName("IsExpand");
			for (int i = 0; i < nodeList.getLength(); i++){
				Element elem = (Element)nodeList.item(i);
				String key = elem.getAttribute("name");
				String value = elem.getAttribute("value");
				String timeStr = elem.getAttribute("time");
				// Boolean.valueOf yields true only for "true" ignoring case; a missing or
				// non-numeric time makes Long.parseLong throw NumberFormatException, which is not
				// caught here.
				list.setInitalExpandedState(key, Boolean.valueOf(value), Long.parseLong(timeStr));
			}
		}
	}
	
	private void extactExpandState(MLNodeList list, Element elem){
		// The entry's first Id descendant, trimmed, is the key passed to setExpanded.
		String id = elem.getElementsByTagName("Id").item(0).getTextContent().trim();
		
		String isExpand = null;
		NodeList temp = elem.getElementsByTagName("IsExpand");
		if (temp.getLength() > 0){
			isExpand = temp.item(0).getTextContent().trim();
		} else {
			isExpand = "false";
		}
		
		boolean expandstate = Boolean.parseBoolean(isExpand);
		// Only true states are set; absent or false IsExpand leaves the entry untouched.
		if (expandstate){
			list.setExpanded(id, expandstate);
		}
	}
	
	private MLNode fetchAndAddNode(MLEndpointListManager listMgr, String listName, Element elem){
		elem.getElementsByTagName("Type").item(0).getTextContent().trim();
		String id = elem.getElementsByTagName("Id").item(0).getTextContent().trim();
		// The node must already exist in the base list; an unknown id adds nothing and null is
		// returned.
		MLNode mlNode = listMgr.getNodeByIdFromBaseList(id);
		if (mlNode != null){
			listMgr.addNode(mlNode, listName);
		}
		return mlNode;
	}
	
	private MLNode createNode(MLEndpointListManager listMgr, String listName, Element elem){
		MLNode mlNode = null;
		// Only the RESOURCE and IWS type names produce a node; any other type leaves mlNode null
		// and nothing is added.
		String type = elem.getElementsByTagName("Type").item(0).getTextContent().trim();
		
		String timeStampStr = null;
		String groupName = "";
		String uriStr = null;
		try {
			String id = elem.getElementsByTagName("Id").item(0).getTextContent().trim();
			uriStr = elem.getElementsByTagName("Uri").item(0).getTextContent().trim();
			
			NodeList temp = elem.getElementsByTagName("ParentGroup");
			if (temp.getLength() > 0){
				groupName = elem.getElementsByTagName("ParentGroup").item(0).getTextContent().trim();
			}
			
			// An unparsable Uri raises InvalidURIException, caught below, so the entry is logged
			// and skipped with null returned.
			IwsUri uri = new IwsUri(uriStr);
			
			if (NodeType.RESOURCE.toString().equals(type)){
				mlNode = AbstractMLNode.newInstance(id, uri, NodeType.RESOURCE);
				timeStampStr = elem.getElementsByTagName("Timestamp").item(0).getTextContent().trim();
				if (groupName != null){
					((EndpointMLNode)mlNode).setGroupName(groupName);
				}
				// A restored node starts in the down state; its Timestamp text is parsed as a
				// long.
				mlNode.setDownState();
				if (timeStampStr !=null){
					mlNode.setTimeStamp(Long.parseLong(timeStampStr));
				}
			} else if (NodeType.IWS.toString().equals(type)){
				mlNode = AbstractMLNode.newInstance(id, uri, NodeType.IWS);
				timeStampStr = elem.getElementsByTagName("Timestamp").item(0).getTextContent().trim();
				if (groupName != null){
					((EndpointMLNode)mlNode).setGroupName(groupName);
				}
				mlNode.setDownState();
				if (timeStampStr !=null){
					mlNode.setTimeStamp(Long.parseLong(timeStampStr));
				}
			}
			if (mlNode!= null){
				listMgr.addNode(mlNode, listName);
				// getParent is read after addNode; a grouped node resets both its parent and
				// grandparent to down, an ungrouped one only its parent.
				EndpointMLNode epNode = (EndpointMLNode)mlNode;
				if (epNode.hasGroup()){
					// It may be the 3rd level group
					// reset its parent and its grandparent
					((EndpointMLNode)mlNode).getParent().setDownState();
					((EndpointMLNode)mlNode).getParent().getParent().setDownState();
				} else {
					// It may be a 2nd level group, reset the group
					((EndpointMLNode)mlNode).getParent().setDownState();
				}
			}
		} catch (InvalidURIException e) {
			log.error("The URI is invalid: "+uriStr);
		}
		return mlNode;
	}
	
	// Create node based on the version 2 saving format
	private MLNode createVer2Node(MLEndpointListManager listMgr, String listName, Element elem){
		// Version 2 entries carry no Uri, so nodes are created with a null URI and no
		// InvalidURIException path exists.
		EndpointMLNode mlNode = null;
		String type = elem.getElementsByTagName("Type").item(0).getTextContent().trim();
		
		String timeStampStr = null;
		String groupName = "";
		
		String id = elem.getElementsByTagName("Id").item(0).getTextContent().trim();
		NodeList temp = elem.getElementsByTagName("ParentGroup");
		if (temp.getLength() > 0){
			groupName = elem.getElementsByTagName("ParentGroup").item(0).getTextContent().trim();
		}
		
		if (NodeType.RESOURCE.toString().equals(type)){
			mlNode = (EndpointMLNode)AbstractMLNode.newInstance(id, null, NodeType.RESOURCE);
			timeStampStr = elem.getElementsByTagName("Timestamp").item(0).getTextContent().trim();
			if (groupName != null){
				mlNode.setGroupName(groupName);
			}
			mlNode.setDownState();
			if (timeStampStr !=null){
				mlNode.setTimeStamp(Long.parseLong(timeStampStr));
			}
		} else if (NodeType.IWS.toString().equals(type)){
			mlNode = (EndpointMLNode)AbstractMLNode.newInstance(id, null, NodeType.IWS);
			timeStampStr = elem.getElementsByTagName("Timestamp").item(0).getTextContent().trim();
			if (groupName != null){
				mlNode.setGroupName(groupName);
			}
			mlNode.setDownState();
			if (timeStampStr !=null){
				mlNode.setTimeStamp(Long.parseLong(timeStampStr));
			}
		}
		if (mlNode!= null){
			listMgr.addNode(mlNode, listName);
			// Unlike createNode, the parent is reset in both cases and the grandparent is reset
			// additionally when the node has a group.
			if (mlNode.hasGroup()){
				// It may be the 3rd level group
				// reset its grandparent
				mlNode.getParent().getParent().setDownState();
			} 
			// For both the 2nd and 3rd level group, 
			// The parent needs to be reset
			mlNode.getParent().setDownState();
		}
		return mlNode;
	}

	public short getPropertyVersion() {
		// Returns the version read from the last parsed document, not the format version
		// buildDocument writes.
		return currentVersion;
	}
	
	private void parseCurrentVersion(Document doc){
		Element root = doc.getDocumentElement();
		String version = root.getAttribute("version");
		// An empty or absent attribute leaves currentVersion unchanged; a non-numeric one makes
		// Short.parseShort throw NumberFormatException.
		if (StringUtils.isNotEmpty(version)){
			currentVersion = Short.parseShort(version);
		} 
		if (log.isDebugEnabled()){
			log.debug("IWS Property Version = "+currentVersion);
		}
	}
	
	/*
	 * introduced for backward compatibility for old style of IWS Group id
	 */
	private void preParser(Document doc){
		// Only documents whose version is below 1, including those with no version attribute on a
		// fresh instance, are rewritten.
		if (currentVersion < 1){
			parseIWSGroupID(doc);	
		}
	}
	
	/*
	 * Rewrites the group ids of property files older than version 1
	 * into the IWS group id format.
	 */
	private void parseIWSGroupID(Document doc){
		// Matches every Type element whose text equals the GROUP name exactly, without trimming,
		// and rewrites the first Id descendant of its parent element; an empty Id is left as is.
		NodeList list = doc.getElementsByTagName("Type");
		for (int i = 0; i < list.getLength(); i ++){
			Element temp = (Element)list.item(i);
			if (NodeType.GROUP.toString().equals(temp.getTextContent())){
				Element parent = (Element)temp.getParentNode();
				NodeList tempList = parent.getElementsByTagName("Id");
				if (tempList.getLength() >= 1){
					Element idNode = (Element)tempList.item(0);
					String id = idNode.getTextContent();
					// Build the new ID
					if (StringUtils.isNotEmpty(id)){
						idNode.setTextContent(convertIWSGroupId(id));
					}
				}
			}
		}
	}
	
	// id --> IWS/id:*
	private String convertIWSGroupId(String id){
		StringBuilder builder = new StringBuilder("IWS/");
		builder.append(id).append(":*");
		return builder.toString();
	}
}

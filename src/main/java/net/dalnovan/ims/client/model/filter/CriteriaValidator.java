/*
 * Decides whether an endpoint node passes a FilterSet by evaluating its criteria in order and
 * recursing into nested groups. Type, state and icon checks use equality, while id, name and
 * agency are full-string regular expression matches. Each result is inverted when its criterion is
 * negative, then combined by short-circuiting on the operator stored alongside that criterion.
 */
package net.dalnovan.ims.client.model.filter;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.MLNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CriteriaValidator {
     private static Log logger  = LogFactory.getLog(CriteriaValidator.class);

     private CriteriaValidator() {
     }

     public static boolean validate(EndpointMLNode epNode, FilterSet filters) {
          // An empty filter set returns false.
          boolean ret = false;
          List criteria = filters.getCriteria();
          List operators = filters.getOperators();
          int counter = 0;
          for (Iterator iter = criteria.iterator(); iter.hasNext();) {
               Criterion element = (Criterion) iter.next();
               switch (element.getType()) {
                    case ENDPOINT_AGENCY:
                         ret = validateEndpointAgency(epNode, element.getValue().toString());
                         break;
                    case ENDPOINT_STATUS:
                         ret = validateEndpointStatus(epNode, (MLNode.NodeState) element.getValue());
                         break;
                    case ENDPOINT_ID:
                         ret = validateEndpointId(epNode, element.getValue().toString());
                         break;
                    case ENDPOINT_NAME:
                         ret = validateEndpointName(epNode, element.getValue().toString());
                         break;
                    case ENDPOINT_TYPE:
                         ret = validateEndpontType(epNode, (MLNode.NodeType) element.getValue());
                         break;
                    case ENDPOINT_ICON:
                         ret = valideEndpointIcon(epNode, element.getValue().toString());
                         break;
                    case CRITERION_GROUP:
                         // A nested group is evaluated recursively, and its own negation is
                         // applied below like any other criterion.
                         ret = validate(epNode, (FilterSet) element);
                         break;
                    // An unrecognised type leaves ret as the previous criterion's result, which
                    // the negation below may still flip.
                    default:
                         break;
               }

               ret = element.isNegative() ? !ret : ret;

               // The operator stored with the current criterion decides whether to stop: "and"
               // stops on false, "or" stops on true, and otherwise the last result wins. For
               // A(and), B(or), C(and) with A true, B false and C true, all three are visited and
               // the result is true. With A false, the loop stops at once and returns false.
               if ((CriterionOperator.and == operators.get(counter) && !ret) || (CriterionOperator.or == operators.get(counter) && ret)) {
                    break;
               }
               counter++;
          }
          
          return ret;
     }

     private static boolean validateEndpontType(EndpointMLNode epNode, MLNode.NodeType value) {
          return epNode.getNodeType() == value;
     }

     private static boolean validateEndpointStatus(EndpointMLNode epNode, MLNode.NodeState value) {
          // A node with no state never matches, even against a null criterion value.
          if (epNode.getState() == null) {
               return false;
          }
          return epNode.getState() == value;
     }

     private static boolean valideEndpointIcon(EndpointMLNode epNode, String index) {
          if (epNode.getIconIndex() != null && epNode.getIconIndex().equals(index)) {
               return true;
          }
          return false;
     }

     private static boolean validateEndpointId(EndpointMLNode epNode, String value) {
          return compareByRegularExpression(epNode.getId(), value);
     }

     private static boolean validateEndpointName(EndpointMLNode epNode, String value) {
          return compareByRegularExpression(epNode.getName(), value);
     }

     private static boolean validateEndpointAgency(EndpointMLNode epNode, String agency) {
          boolean ret = false;
          // A node without an agency never matches.
          if(epNode.getAgencyName()!=null){
          ret = compareByRegularExpression(epNode.getAgencyName(), agency);
          }
          return ret;
     }
     
     private static boolean compareByRegularExpression(String value, String regularExpression) {
          boolean flag = false;
          try {
               // The pattern is compiled on each call and must match the whole value. A bad
               // pattern or a null value is logged and counts as no match.
               Pattern pattern = Pattern.compile(regularExpression);
               flag = pattern.matcher(value).matches();
          } catch (Exception er) {
               logger.error("Error using regEx:" + regularExpression + "  with value:" + value, er);
          }
          return flag;
     }
}

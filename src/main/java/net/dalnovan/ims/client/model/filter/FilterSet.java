/*
 * Group criterion holding an ordered list of child criteria and a parallel list of and/or
 * operators, where the operator at index i belongs to the child at index i. add keeps both lists
 * aligned and rejects other operators, and remove drops each pair together. CriteriaValidator
 * walks the two lists by shared index. Groups can nest because the class is itself a Criterion,
 * and clone rebuilds the whole tree.
 */
package net.dalnovan.ims.client.model.filter;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.ims.client.common.exception.InvalidArgumentException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterSet extends Criterion {
    private static Log logger = LogFactory.getLog(FilterSet.class);
    private List<Criterion> criteria = new ArrayList<Criterion>();
    private List<CriterionOperator> operators = new ArrayList<CriterionOperator>();
    private String id;
    
    public FilterSet(String id) {
        // A new group is typed CRITERION_GROUP, with operator equal and no value.
        super(CriterionType.CRITERION_GROUP, CriterionOperator.equal, null);
        this.id = id;
    }

    /**
     * Copies type, value, negation and operator from the source, so a clone keeps how its parent
     * evaluates it.
     */
    private FilterSet(String id, Criterion criterion) {
        this(id);
        this.setType(criterion.getType());
        this.setValue(criterion.getValue());
        if (criterion.isNegative()) {
            this.setNegative();
        }
        this.setOperator(criterion.getOperator());
    }

    /**
     * Add the sub criteria
     * 
     * @param criteria
     * @param operator
     * @throws InvalidArgumentException
     * 
     */
    public void add(Criterion criteria, CriterionOperator operator) throws InvalidArgumentException {
        if (operator == CriterionOperator.and || operator == CriterionOperator.or) {
            // A duplicate by equals is skipped together with its operator, which keeps the two
            // lists the same length.
            if (!this.criteria.contains(criteria)) {
                this.criteria.add(criteria);
                this.operators.add(operator);
            }
            else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Ignore the same criterion found - " + criteria.getType() + ":" + criteria.getValue());
                }
            }
        }
        else {
            throw new InvalidArgumentException("only 'AND' or 'OR' operator is allowed ");
        }
    }

    /**
     * Operator is AND
     * 
     * @param criterion
     * @throws InvalidArgumentException
     */
    public void add(Criterion criterion) throws InvalidArgumentException {
        add(criterion, CriterionOperator.and);
    }

    public void removeAllValueContains(String value){
        // Matches are gathered first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException. Values are compared with equals.
        List<Criterion> toRemove = new ArrayList<Criterion>();
        for (Criterion entry : criteria) {
            if(entry.getValue()!=null && entry.getValue().equals(value)){
                toRemove.add(entry);
            }
        }
        
        for (Criterion entry : toRemove) {
            remove(entry);
        }
    }
    
    public void remove(Criterion criterion) {
        // Only the first equal criterion is removed, and the operator at the same index is removed
        // with it.
        int index = criteria.indexOf(criterion);
        if (index >= 0) {
            criteria.remove(index);
            operators.remove(index);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getCriteria() {
        return criteria;
    }

    public List getOperators() {
        return operators;
    }

    public int getCriteriaCount() {
        return criteria == null ? 0 : criteria.size();
    }

    public void removeAll() {
        criteria.clear();
        operators.clear();
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public FilterSet clone() {
        // Each child is cloned through its own clone and re-added with its original operator. The
        // catch only logs, which leaves the copy with whatever was added before the failure.
        FilterSet clone = new FilterSet(this.id, this);
        // add the criteria
        try {
            for (int i = 0; i < criteria.size(); i++) {
                clone.add(criteria.get(i).clone(), operators.get(i));
            }
        }
        catch (InvalidArgumentException e) {
            // should never occurs
            logger.error("", e);
        }

        return clone;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Operators take no part in hashing or equality, so groups that differ only in and/or are
        // equal.
        result = prime * result + ((criteria == null) ? 0 : criteria.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof FilterSet))
            return false;
        FilterSet other = (FilterSet) obj;
        if (criteria == null) {
            if (other.criteria != null)
                return false;
        }
        else if (!criteria.equals(other.criteria))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        return true;
    }

}

package net.dalnovan.ims.client.model.filter;

/**
 * One rule of an endpoint list filter: the endpoint property it tests (type),
 * how (operator) and against what (value: a regular expression, an icon index,
 * a NodeType or a NodeState). A negative criterion holds when the test fails.
 */
public class Criterion implements Cloneable {
	private CriterionType type;
	private CriterionOperator operator;
	private Object value;
	private boolean negative;

	public Criterion(CriterionType type, CriterionOperator operator, Object value) {
		this.type = type;
		this.operator = operator;
		this.value = value;
	}

	public CriterionType getType() {
		return type;
	}

	public void setType(CriterionType type) {
		this.type = type;
	}

	public CriterionOperator getOperator() {
		return operator;
	}

	public void setOperator(CriterionOperator operator) {
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isNegative() {
		return negative;
	}

	public void setNegative() {
		this.negative = true;
	}

	@Override
	public Criterion clone() {
		Criterion clone = new Criterion(type, operator, value);
		clone.negative = negative;
		return clone;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = negative ? 1231 : 1237;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((operator == null) ? 0 : operator.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Criterion))
			return false;
		Criterion other = (Criterion) obj;
		return negative == other.negative && type == other.type && operator == other.operator
				&& (value == null ? other.value == null : value.equals(other.value));
	}
}

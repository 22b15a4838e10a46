/*
 * Criterion operators, each tied to a wire string. FilterSet accepts only and/or when combining
 * criteria, and parse returns UNKNOWN for null or unmatched text.
 */
package net.dalnovan.ims.client.model.filter;

public enum CriterionOperator {
	and("and"),
	or("or"),
	equal("equal"),
	greater_than("greater_than"),
	less_than("less_than"),
	greater_equal("greater_equal"),
	less_equal("less_equal"), 
	UNKNOWN("unknown");
	
	public final String Value;

	CriterionOperator(String value){
		Value = value;
	}
	
	public static final CriterionOperator parse(String text){
		 if(text!=null){
		     for(CriterionOperator val : values() ){
		       if(val.Value.equals(text)){
		           return val;
		       }
		     }	
		 }
		 
		 return CriterionOperator.UNKNOWN;
	}
	
	public String toString(){
		return this.Value;
	}
}

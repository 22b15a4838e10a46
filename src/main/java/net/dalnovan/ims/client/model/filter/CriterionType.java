/*
 * Kinds of filter criteria, with wire strings that toString returns. CriteriaValidator switches on
 * these, and CRITERION_GROUP marks a nested FilterSet.
 */
package net.dalnovan.ims.client.model.filter;

public enum CriterionType{
	ENDPOINT_ID("endpoint_id"),
	ENDPOINT_TYPE("endpoint_type"),
	
	ENDPOINT_ICON("endpoint_icon"),
	ENDPOINT_NAME("endpoint_name"),
	ENDPOINT_STATUS("endpoint_status"),
	ENDPOINT_AGENCY("endpoint_agency"),
	CRITERION_GROUP("criterion_group"),
	UNKNOWN("unknown");
	
	public final String Value;

	CriterionType(String value){
		Value = value;
	}
	
	public static final CriterionType parse(String text){
		 // Only an exact match counts; null or unmatched text gives UNKNOWN.
		 if(text!=null){
		     for(CriterionType val : CriterionType.values() ){
		       if(val.Value.equals(text)){
		           return val;
		       }
		     }	
		 }
		 
		 return CriterionType.UNKNOWN;
	}
	
	public String toString(){
		return this.Value;
	}
}

/*
 * Immutable notification value assembled through the nested Builder: the Builder constructor fixes
 * the type, chained setters fill source, text and the two flags, and build copies them into final
 * fields that the getters read.
 */
package net.dalnovan.ims.client.common.notification;

public class MLNotification {
	
	// Mandatory
	private final NotificationType type;
	
	// Optional
	private final String source;
	private final String text;
	
	private final boolean isFlashing;
	private final boolean showXbutton;
	
	// Use this constructor from Builder
	private MLNotification(Builder builder) {
                this.type = builder.type;
            	this.source = builder.source;
            	this.text = builder.text;
            	this.isFlashing = builder.isFlashing;
            	this.showXbutton = builder.showXButton;
	}

	public NotificationType getType(){
        	return this.type;
    	}
	
	public String getSource(){
		return this.source;
	}
	
	public String getText(){
		return this.text;
	}
	
	public boolean getIsFlashing(){
		return this.isFlashing;
	}

	public boolean getShowXButton(){
		return this.showXbutton;
	}
	
	/**
	 * Fields left unset keep Java defaults, so source and text are null and both flags false
	 * unless their setters are called; each setter returns the same Builder so calls can be
	 * chained before build.
	 */
	public static class Builder{

		private final NotificationType type;
		private String source;
		private String text;
		private boolean isFlashing;
		private boolean showXButton;
		
		// Constructor
		public Builder(NotificationType type){
			this.type = type;
		}
		
		// Builder
		public MLNotification build(){
			return new MLNotification(this);
		}
		
		// Setters
		public Builder setSource(String source){
			this.source = source;
			return this;
		}
		
		public Builder setText(String text){
			this.text = text;
			return this;
		}
		
		public Builder setFlashing(boolean isFlashing){
			this.isFlashing = isFlashing;
			return this;
		}
		
		public Builder setShowXButton(boolean showXButton){
			this.showXButton = showXButton;
			return this;
		}
	}
	
	/**
	 * Returns the text alone, so a notification built without setText prints as null.
	 */
	@Override
	public String toString() {
		return this.text;
	}
}

/*
 * Holds the immutable data for a map pin, built through a Builder. FXMapPane.addPin escapes its
 * strings and adds its coordinates to an addEndpoint call.
 */
package net.dalnovan.ims.client.common.browser;

public class MapPin {
    private final String id;
    private final double lon;
    private final double lat;
    private final String pinType;
    private final String description;
    final String pinIndex;
    
    /**
     * Copies the builder's current values, so later changes to the builder do not affect pins
     * already built.
     */
    private MapPin(Builder builder){
        this.id = builder.id;
        this.lon = builder.lon;
        this.lat = builder.lat;
        this.pinType = builder.pinType;
        this.description = builder.description;
        this.pinIndex = builder.pinIndex;
    }
    
    public String getId(){return this.id;}
    public double getLon(){return this.lon;}
    public double getLat(){return this.lat;}
    public String getPinType(){return this.pinType;}
    public String getDescription(){return this.description;}
    public String getPinIndex() { return pinIndex; }

    /**
     * Each setter returns the builder so calls can be chained. Fields never set stay null, or 0.0
     * for coordinates, and build does not check them.
     */
    public static class Builder{
        private String id;
        private double lon;
        private double lat;
        private String pinType;
        private String description;
        private String pinIndex;
        
        public Builder setId(String id){
            this.id = id;
            return this;
        }
        public Builder setLon(double lon){
            this.lon = lon;
            return this;
        }
        public Builder setLat(double lat){
            this.lat = lat;
            return this;
        }
        public Builder setPinType(String pinType){
            this.pinType = pinType;
            return this;
        }
        public Builder setDescription(String description){
            this.description = description;
            return this;
        }
        
        public Builder setPinIndex(String pinIndex){
            this.pinIndex = pinIndex;
            return this;
        }
        
        /**
         * May be called more than once; each call gives a separate pin holding the values at that
         * moment.
         */
        public MapPin build(){
            return new MapPin(this);  
        }
    }
    
    
}

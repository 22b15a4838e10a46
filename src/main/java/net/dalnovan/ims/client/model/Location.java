package net.dalnovan.ims.client.model;

/**
 * A geographic position from an endpoint's or member's "GeoCoords" attribute.
 */
public class Location {
	private final double longitude;
	private final double latitude;

	public Location(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * An empty or unparsable "GeoCoords" leaves values out of range (-1000 or
	 * Double.MAX_VALUE): such a location is not shown on the map.
	 */
	public boolean isValidLatLong() {
		return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location)) {
			return false;
		}
		Location other = (Location) obj;
		return Double.compare(longitude, other.longitude) == 0 && Double.compare(latitude, other.latitude) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(longitude) * 31 + Double.hashCode(latitude);
	}
}

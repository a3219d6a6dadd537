/*
 * Holds one position sample: a time value plus latitude and longitude.
 */
package com.midavel.mobibike.core.db;

public class RidingTrack {
	public long when;
	public double lat;
	public double lng;
	
	public RidingTrack(long when, double lat, double lng) {
		this.when = when;
		this.lat = lat;
		this.lng = lng;
	}

}

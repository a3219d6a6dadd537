/*
 * Groups the position samples of one riding session under its session id. The constructor starts
 * with an empty list, so getTracks returns a list until setTracks replaces it.
 */
package com.midavel.mobibike.core.db;

import java.util.ArrayList;
import java.util.List;

public class RidingRecord {
	
	long session_id ;
	List<RidingTrack> tracks ;
	
	public long getSession_id() {
		return session_id;
	}
	public void setSession_id(long session_id) {
		this.session_id = session_id;
	}
	public List<RidingTrack> getTracks() {
		return tracks;
	}
	public void setTracks(List<RidingTrack> tracks) {
		this.tracks = tracks;
	}

	public RidingRecord() {
		tracks = new ArrayList<RidingTrack>();
	}
	
	
}

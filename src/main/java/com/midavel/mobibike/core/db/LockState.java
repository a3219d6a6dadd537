/*
 * Holds the last known state of one lock, named by QR code and device id: an online flag, a lock
 * status code, and a position whose report time setLatLng stamps.
 */
package com.midavel.mobibike.core.db;

import java.util.Date;

public class LockState {

	
	/**
	 * 0 means locked, so a new LockState starts unlocked only because the constructor sets it.
	 */
	public static final int LOCKSTATUS_LOCKED = 0;
	public static final int LOCKSTATUS_UNLOCKED = 1;
	public static final int LOCKSTATUS_ERROR = 2;
	
	String qrcode ;
	String deviceid ;
	boolean online ;
	int lockstatus ;
	long latest_reporttime ;
	double lat ;
	double lng ;

	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public int getLockstatus() {
		return lockstatus;
	}
	public void setLockstatus(int lockstatus) {
		this.lockstatus = lockstatus;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	/**
	 * Both coordinates are updated together, and the current epoch milliseconds become the report
	 * time.
	 */
	public void setLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		this.latest_reporttime = new Date().getTime();
	}
	public long getLatest_reporttime() {
		return latest_reporttime;
	}
	
	
	public LockState(String qrcode, String deviceid) {
		this.qrcode = qrcode;
		this.deviceid = deviceid;
		online = true;
		lockstatus = LOCKSTATUS_UNLOCKED;
		// A report time of 0 means no position has been set yet; lat and lng stay 0.0 until
		// setLatLng is called.
		latest_reporttime = 0;
		lat = 0.0;
		lng = 0.0;
	}

	
	
	
	
	
}

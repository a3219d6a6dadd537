/*
 * Tracks one lock operation for a phone number and device. setStatus moves it through none,
 * unlocking, unlocked, locking and locked, and stamps the current time whenever the status
 * changes. isValid uses the status and the unlocking stamp to decide whether the session is still
 * live. getCost prices the span between the unlocked and locked stamps, and the constructor
 * assigns a generated trade number.
 */
package com.midavel.mobibike.core.db;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class LockOpSession {

	private static final double COST_PER_HOUR = 2.0;
	
	/**
	 * Status codes for the session; setStatus has a separate timestamp field for each of the four
	 * non-zero codes, and status starts at 0, which is STATUS_NONE.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_UNLOCKING = 1;
	public static final int STATUS_UNLOCKED = 2;
	public static final int STATUS_LOCKING = 3;
	public static final int STATUS_LOCKED = 4;
		
	/**
	 * isValid treats an unlocking session older than this as invalid.
	 */
	private static final long UNLOCKING_TIMEOUT = 60000;//ms
	long id ;
	String phone_number;
	String deviceid;
	int lock_op_serialnum;
	int lock_op_cmd;
	int status;
	long time_to_unlock ;
	long time_unlocked;
	long time_to_lock;
	long time_locked;
	double cost_per_hour  ;
	String tradeno;
	double fee;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public int getLock_op_serialnum() {
		return lock_op_serialnum;
	}

	public void setLock_op_serialnum(int lock_op_serialnum) {
		this.lock_op_serialnum = lock_op_serialnum;
	}

	public int getLock_op_cmd() {
		return lock_op_cmd;
	}

	public void setLock_op_cmd(int lock_op_cmd) {
		this.lock_op_cmd = lock_op_cmd;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns early when the status is unchanged, so repeating a state keeps its first timestamp.
	 * A value outside 0 to 4 is stored with no timestamp.
	 */
	public synchronized void setStatus(int status) {
		if(this.status!=status){
			this.status = status;
		}else{
			return;
		}
		long now = new Date().getTime();
		switch(status){
			case STATUS_NONE:
				break;
			case STATUS_UNLOCKING:
				this.time_to_unlock = now;
				break;
			case STATUS_UNLOCKED:
				this.time_unlocked = now;
				break;
			case STATUS_LOCKING:
				this.time_to_lock = now;
				break;
			case STATUS_LOCKED:
				this.time_locked = now;
				break;				
		}
		
	}
	/**
	 * STATUS_NONE and STATUS_LOCKED give false. UNLOCKED, LOCKING and any other value give true.
	 * Example: unlocking stamped at 1000 is still valid at 61000, since 60000 is not greater than
	 * the timeout, and invalid at 61001.
	 */
	public boolean isValid(){
		long now = new Date().getTime();
		boolean valid = true;
		switch(status){
			case STATUS_NONE:
				valid = false;
				break;
			case STATUS_UNLOCKING:
				if(now-this.time_to_unlock > UNLOCKING_TIMEOUT)
					valid = false;
				break;
			case STATUS_LOCKED:
				valid = false;
				break;

		}
		return valid;
	}
	
	public long getTime_to_unlock() {
		return time_to_unlock;
	}

	public void setTime_to_unlock(long time_to_unlock) {
		this.time_to_unlock = time_to_unlock;
	}

	public long getTime_unlocked() {
		return time_unlocked;
	}

	public void setTime_unlocked(long time_unlocked) {
		this.time_unlocked = time_unlocked;
	}

	public long getTime_to_lock() {
		return time_to_lock;
	}

	public void setTime_to_lock(long time_to_lock) {
		this.time_to_lock = time_to_lock;
	}

	public long getTime_locked() {
		return time_locked;
	}

	public void setTime_locked(long time_locked) {
		this.time_locked = time_locked;
	}

	public double getCost_per_hour() {
		return cost_per_hour;
	}

	public void setCost_per_hour(double cost_per_hour) {
		this.cost_per_hour = cost_per_hour;
	}

	
	
	public String getTradeno() {
		return tradeno;
	}

	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public LockOpSession(String phone_number,String deviceid,int lock_op_serialnum,int lock_op_cmd) {
		this.phone_number = phone_number;
		this.deviceid = deviceid;
		this.lock_op_serialnum = lock_op_serialnum;
		this.lock_op_cmd = lock_op_cmd;
		this.time_to_unlock = 0;
		this.time_unlocked =0;
		this.time_to_lock =0;
		this.time_locked =0;
		this.cost_per_hour = 2.0;
		this.tradeno = genUniTradeNo();
		// status is already 0 here, so this call returns at its equality check and stamps nothing.
		this.setStatus(STATUS_NONE);
	}

	//cost between unlock and lock, charged per started hour
	public double getCost() {
		// Whole minutes, truncated; this needs both time_unlocked and time_locked set first.
		long minuts =   (this.time_locked - this.time_unlocked)/(60*1000);	
		// minuts/60 is integer division, so the hours billed are 1 plus the full hours elapsed.
		// Example at 2.0 per hour: 59 minutes gives 2.0, 60 minutes gives 4.0, 150 minutes gives
		// 6.0.
		return cost_per_hour*(1+minuts/60);
	}
	private static String genUniTradeNo() {
		// Gives 10 digits of month, day, hour, minute and second, with no year.
		SimpleDateFormat format=new SimpleDateFormat("MMddHHmmss",Locale.getDefault());
		Date today=new Date();
		String curTime = format.format(today);//取系统当前时间  
		Random r=new Random();//产生随机数  
		String randomNum = String.format(Locale.ROOT, "%05d", r.nextInt());
		// Keeps the 10-digit time plus the first 5 characters of the random int, which may start
		// with a minus sign and is zero-padded to at least 5. Example: "0315142530" + "-123456789"
		// gives "0315142530-1234".
		return (curTime + randomNum).substring(0, 15);
	}
}

/*
 * Represents a payment order with its state, pay channel, amount, customer, type and trade
 * numbers. setState records the current time in the field that matches each state. The constructor
 * calls setState, so every new order starts pending with its creation time set. The fields are
 * public and are also reachable through getters and setters.
 */
package com.midavel.mobibike.core.db;

import java.util.Date;

public class Order {

	/**
	 * States 0 to 3 are stamped by setState into time_to_create, time_to_be_paid, time_to_refund
	 * and time_to_be_refunded respectively.
	 */
	public static final int STATE_PENDING_FOR_PAYMENT = 0;
	public static final int STATE_PAIED = 1;
	public static final int STATE_TO_REFUND = 2;
	public static final int STATE_REFUNDED = 3;

	public static final int TYPE_CHARGE_BOND = 1;
	public static final int TYPE_CHARGE_BALANCE = 2;
	public static final int TYPE_RIDING_FEE = 3;

	public static final int PAYWAY_ALIPAY = 0;
	public static final int PAYWAY_TENPAY = 1;
	public static final int PAYWAY_MOBIBIKE = 3;

	public long id;
	public String outtradeno;
	public int state;
	/**
	 * New orders default to Alipay and an amount of 0.0.
	 */
	public int payway=PAYWAY_ALIPAY;
	public double amount=0.0;
	public String customer;
	public String description;
	public int type;
	public long time_to_create=0;
	public long time_to_be_paid=0;
	/**
	 * These stay 0 until setState reaches the matching refund state or a setter assigns them.
	 */
	public long time_to_refund;
	public long time_to_be_refunded;
	public String tradeno ;
	public String refundedtradeno ;

	public Order() {
		setState(STATE_PENDING_FOR_PAYMENT);
	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOuttradeno() {
		return outtradeno;
	}

	public void setOuttradeno(String outtradeno) {
		this.outtradeno = outtradeno;
	}

	public int getState() {
		return state;
	}

	/**
	 * Unlike LockOpSession.setStatus there is no equality check, so setting the same state again
	 * overwrites its timestamp. A value outside 0 to 3 is stored with no timestamp.
	 */
	public void setState(int state) {
		this.state = state;
		long timenow = new Date().getTime();
		switch(state){
			case STATE_PENDING_FOR_PAYMENT:
				time_to_create = timenow;
				break;
			case STATE_PAIED:
				time_to_be_paid = timenow;
				break;
			case STATE_TO_REFUND:
				time_to_refund = timenow;
				break;				
			case STATE_REFUNDED:
				time_to_be_refunded = timenow;
				break;				
		}


	}

	public int getPayway() {
		return payway;
	}

	public void setPayway(int payway) {
		this.payway = payway;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTime_to_create() {
		return time_to_create;
	}

	public void setTime_to_create(long time_to_create) {
		this.time_to_create = time_to_create;
	}

	public long getTime_to_be_paid() {
		return time_to_be_paid;
	}

	public void setTime_to_be_paid(long time_to_be_paid) {
		this.time_to_be_paid = time_to_be_paid;
	}



	public String getTradeno() {
		return tradeno;
	}
	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}
	public long getTime_to_refund() {
		return time_to_refund;
	}
	public void setTime_to_refund(long time_to_refund) {
		this.time_to_refund = time_to_refund;
	}
	public long getTime_to_be_refunded() {
		return time_to_be_refunded;
	}
	public void setTime_to_be_refunded(long time_to_be_refunded) {
		this.time_to_be_refunded = time_to_be_refunded;
	}
	public String getRefundedtradeno() {
		return refundedtradeno;
	}
	public void setRefundedtradeno(String refundedtradeno) {
		this.refundedtradeno = refundedtradeno;
	}

}

/*
 * Models the signed-in user and stores it through a content provider at the user URI. saveToLocal
 * replaces all stored rows with one row built from the fields. loadFromLocal rebuilds a User from
 * the first row ordered by phone number, and deleteAll clears the table. saveToLocal and deleteAll
 * both notify observers of that URI afterwards.
 */
package com.midavel.mobibike.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class User {

	/**
	 * Registration states are bit flags that can be combined with OR; for example, logged in with
	 * bond paid is 1|2 = 3, and 0 means none of them are set.
	 */
	public static final int REGISTRATION_STATE_NONE = 0;
	public static final int REGISTRATION_STATE_LOGINED = 1;
	public static final int REGISTRATION_STATE_BOND_PAID = 2;
	public static final int REGISTRATION_STATE_CERTIFICATED = 4;
	public static final int REGISTRATION_STATE_REFEREE_FILLED = 8;
	public static final int REGISTRATION_STATE_REFUNDING_BOND = 16;
	
	long id;
	String phone_number;
	String password;
	double bond;
	double balance;
	String idcard_number;
	String name;
	String avatar;
	String invitation_code ;
	String referee_invitation_code ;
	int registration_state ;
	String nickname ;
	String bond_outtradeno;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public double getBond() {
		return bond;
	}

	public void setBond(double bond) {
		this.bond = bond;
	}

	public String getIdcard_number() {
		return idcard_number;
	}

	public void setIdcard_number(String idcard_number) {
		this.idcard_number = idcard_number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public void setInvitation_code(String invitation_code) {
		this.invitation_code = invitation_code;
	}

	public String getReferee_invitation_code() {
		return referee_invitation_code;
	}

	public void setReferee_invitation_code(String referee_invitation_code) {
		this.referee_invitation_code = referee_invitation_code;
	}
	
	public int getRegistration_state() {
		return registration_state;
	}

	public void setRegistration_state(int registration_state) {
		this.registration_state = registration_state;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}


	public String getBond_outtradeno() {
		return bond_outtradeno;
	}

	public void setBond_outtradeno(String bond_outtradeno) {
		this.bond_outtradeno = bond_outtradeno;
	}

	/**
	 * Result callback with a success method and a failure method that carries an error string.
	 */
	public static interface OnResultListener{
		void onSuccess();
		void onFail(String err);
	}
	/**
	 * The column names here must match those read back in loadFromLocal. A null user skips the
	 * write, but observers are still notified.
	 */
	public static void saveToLocal(Context context,User user,OnResultListener onResult){
		if(user != null){

			ContentValues cv = new ContentValues();
			cv.put("phone_number", user.getPhone_number());
			cv.put("password", user.getPassword());
			cv.put("id", user.getId());
			cv.put("name", user.getName());
			cv.put("idcard_number", user.getIdcard_number());
			cv.put("avatar", user.getAvatar());
			cv.put("nickname", user.getNickname());
			cv.put("invitation_code", user.getInvitation_code());
			cv.put("referee_invitation_code", user.getReferee_invitation_code());
			cv.put("registration_state", user.getRegistration_state());
			cv.put("balance", user.getBalance());
			cv.put("bond", user.getBond());
			cv.put("bond_outtradeno", user.getBond_outtradeno());
			// Deleting first leaves the provider holding one user row, which matters because
			// loadFromLocal reads only the first row.
			context.getContentResolver().delete(Uri.parse("content://com.midavel.mobibikeProvider/user"), null, null);
			context.getContentResolver().insert(Uri.parse("content://com.midavel.mobibikeProvider/user"), cv);
		}
		
		// This runs whether or not a row was written, so observers of the user URI can reload.
		context.getContentResolver().notifyChange(Uri.parse("content://com.midavel.mobibikeProvider/user"), null);
	}

	/**
	 * Returns null when the query gives no cursor or no rows. With several rows, only the first in
	 * phone_number sort order is used.
	 */
	public static User loadFromLocal(Context context){

		User result = null;
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://com.midavel.mobibikeProvider/user"),
				null,
				null,
				null,
				"phone_number"	);
		// moveToNext on a fresh cursor moves to the first row, so at most one row is read.
		if(cursor != null&&cursor.moveToNext()){
			result = new User();
			result.setPhone_number(cursor.getString(cursor.getColumnIndex("phone_number")));
			result.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			result.setId(cursor.getLong(cursor.getColumnIndex("id")));
			result.setName(cursor.getString(cursor.getColumnIndex("name")));
			result.setIdcard_number(cursor.getString(cursor.getColumnIndex("idcard_number")));
			result.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			result.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			result.setInvitation_code(cursor.getString(cursor.getColumnIndex("invitation_code")));
			result.setReferee_invitation_code(cursor.getString(cursor.getColumnIndex("referee_invitation_code")));
			result.setRegistration_state(cursor.getInt(cursor.getColumnIndex("registration_state")));
			result.setBalance(cursor.getDouble(cursor.getColumnIndex("balance")));
			result.setBond(cursor.getDouble(cursor.getColumnIndex("bond")));
			result.setBond_outtradeno(cursor.getString(cursor.getColumnIndex("bond_outtradeno")));
		}

		// The cursor is closed on both paths, including when no row was found.
		if (cursor != null)
			cursor.close();
		return result;
	}
	
	public static void deleteAll(Context context){
		// The selection 1=1 matches every row.
		context.getContentResolver().delete(Uri.parse("content://com.midavel.mobibikeProvider/user"), "1=1", null);	
		context.getContentResolver().notifyChange(Uri.parse("content://com.midavel.mobibikeProvider/user"), null);
	}
}

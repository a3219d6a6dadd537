/*
 * Holds a set of text entries and persists the whole object as one JSON string under the key
 * "json". The string lives in a private SharedPreferences file named after this class, and load
 * reads it back with Gson.
 */
package com.midavel.mobibike.core.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class Setting {

	public String about_us ;
	public String user_guide ;
	public String term_of_service ;
	public String issue_report_illegal_parking ;
	public String issue_unlock_fail ;
	public String deposit_instruction ;
	public String payment_instruction;
	public String term_of_payment ;
	public String question_all ;
	public String bike_failure ;
	public String update ;
	public String find_bike_failed;


	public static void save(Context context,Setting setting){
		SharedPreferences sp = context.getSharedPreferences(Setting.class.getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("json", new Gson().toJson(setting));
		// commit writes synchronously, so the value is stored when save returns.
		edit.commit();
	}

	public static Setting load(Context context){
		SharedPreferences sp = context.getSharedPreferences(Setting.class.getName(), Context.MODE_PRIVATE);
		// If nothing was saved, the empty default is parsed, and Gson returns null for an empty
		// document, so callers must handle a null Setting.
		String json = sp.getString("json", "");
		return new Gson().fromJson(json, Setting.class);
	}
}

/*
 * Stores pending orders as a single JSON array string under one key of a private SharedPreferences
 * file. Each add reads the whole list, appends to it and rewrites it, and done wipes the file.
 */
package com.elravo.enchantedrealm.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderManager {
	private static final String PREFS_NAME = "pending_orders";
	private static final String KEY_NAME = "orders";
	
	/**
	 * When nothing is saved, the default "" fails to parse as a JSONArray and an empty list is
	 * returned. A failure partway through keeps the orders parsed before it.
	 */
	public static ArrayList<Order> getOrders(Context ctx){
		ArrayList<Order> orders = new ArrayList<Order>();
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME,
		        0);
		
		String saved_orders = preferences.getString(KEY_NAME, "");
		try{
			JSONArray arr = new JSONArray(saved_orders);
			final int len = arr.length();
			for(int i = 0; i < len; i++){
				JSONObject o = arr.getJSONObject(i);
				Order order = new Order(o);
				orders.add(order);
			}
		}
		catch (Exception e) {
		}
		return orders;
	}
	
	public static void addOrder(Context ctx, Order o){
		ArrayList<Order> tmp = new ArrayList<Order>(1);
		tmp.add(o);
		addOrders(ctx, tmp);
	}
	
	/**
	 * Duplicates are not filtered, so adding the same order twice stores it twice. commit writes
	 * synchronously before returning.
	 */
	public static void addOrders(Context ctx, ArrayList<Order> d){
		ArrayList<Order> actual = OrderManager.getOrders(ctx);
		actual.addAll(d);
		
		JSONArray orders = new JSONArray();
		Iterator<Order> iter = actual.iterator();
		while(iter.hasNext()){
			orders.put(iter.next().toJson());
		}
		
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME,
		        0);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(KEY_NAME, orders.toString());
		edit.commit();
		
	}

	/**
	 * clear removes every key in the pending_orders file, not only the orders entry, so all
	 * pending orders are dropped at once.
	 */
	public static void done(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME,
		        0);
		SharedPreferences.Editor edit = preferences.edit();
		edit.clear();
		edit.commit();		
	}
	
	
}

/*
 * Turns an order into an ordered list of users with commissions, each held in this serializable
 * bean. createOrderUserList adds the order's owner first, then one entry per order move, then the
 * session user for each matching order select. Each entry takes the commission of the next step,
 * and the final move entry takes what remains of the price.
 */
package net.talrarel.expresso.rest.bean;

import android.util.Log;

import app.car.data.SessionState;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderUser implements Serializable{

	private int commission;
	private String userKey;
	private String userName;
	private String userProfile;
	
	/**
	 * Example with price 100 and move commissions 10 and 20: the owner gets 10, the first move
	 * user gets 20, and the last move user gets 100 - 30 = 70. A matching select with commission 5
	 * then sets that last entry to 5 and appends the session user with 100 - 30 - 5 = 65.
	 */
	public static ArrayList<OrderUser> createOrderUserList(Od_tbm_order order) {
		ArrayList<OrderUser> orderUserList = new ArrayList<OrderUser>();
		// Running sum of the move commissions. After the move loop it holds their total, which the
		// select branch subtracts from the price.
		int commission = 0;
		OrderUser orderUser = new OrderUser();
		orderUser.setUserKey(order.getUserKey());
		orderUser.setUserName(order.getUserName());
		orderUser.setUserProfile(order.getUserProfile());
		
		if (order.getOrderMoves() != null 
				&& order.getOrderMoves().size() != 0)
			orderUser.setCommission(order.getOrderMoves().get(0).getCommission());
		else
			orderUser.setCommission(order.getPrice());
		
		orderUserList.add(orderUser);
		
		if(order.getOrderMoves() != null
				&& order.getOrderMoves().size() != 0) {
			
			for(int i = 0; i < order.getOrderMoves().size(); i++) {
				OrderMove orderMove = order.getOrderMoves().get(i);
				
				Log.i("MM", "orderMove getUserName() : " + orderMove.getUserName());
				Log.i("MM", "orderMove getCommission() : " + orderMove.getCommission());
				
				commission += orderMove.getCommission();
				
				orderUser = new OrderUser();
				orderUser.setUserKey(orderMove.getUserKey());
				orderUser.setUserName(orderMove.getUserName());
				orderUser.setUserProfile(orderMove.getProfile());
				
				if(i != order.getOrderMoves().size() - 1) 
					orderUser.setCommission(order.getOrderMoves().get(i+1).getCommission());
				else
					orderUser.setCommission(order.getPrice() - commission);
				
				orderUserList.add(orderUser);
			}
		}
		
		if(order.getOrderSelects() != null
				&& order.getOrderSelects().size() != 0) {
			for (int i = 0; i < order.getOrderSelects().size(); i++) {
				OrderSelect orderSelect = order.getOrderSelects().get(i);
				if(orderSelect.getUserKey().equals(SessionState.getUserKey())) {

					orderUser = new OrderUser();
					orderUser.setUserKey(orderSelect.getUserKey());
					orderUser.setUserName(orderSelect.getUserName());
					orderUser.setUserProfile(orderSelect.getProfile());
					
					orderUser.setCommission(order.getPrice() - commission - orderSelect.getCommission());
					// This must run before the add, so that the list's last element is still the
					// previous entry, which then receives the select's commission.
					orderUserList.get(orderUserList.size() - 1).setCommission(orderSelect.getCommission());
					orderUserList.add(orderUser);				
				}
			}
		}

		return orderUserList;
	}
	
	public int getCommission() {
		return commission;
	}
	public String getUserKey() {
		return userKey;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserProfile() {
		return userProfile;
	}
	public void setCommission(int commission) {
		this.commission = commission;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserProfile(String userProfile) {
		this.userProfile = userProfile;
	}
}

/*
 * Extends GenericDTO with a user's key, gender, average rating and send, receive, move and rating
 * counts. Most fields have a camel-case setter plus an all-lower-case alias that writes the same
 * field, so the last call wins. moveCount has only the lower-case setter setMovecount.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

import net.talrarel.expresso.rest.dtobeans.GenericDTO;

public class User extends GenericDTO implements Serializable{

	/**
	 * Boxed Integer, so an unset gender reads as null.
	 */
	private Integer gender;
	
	private String userKey;
	
	private double averageRate;
	
	private long sendCount;
	
	private long recvCount;

	private long moveCount;

	private long rateCount;

	public double getAverageRate() {
		return averageRate;
	}

	public Integer getGender() {
		return gender;
	}

	public long getMoveCount() {
		return moveCount;
	}

	public long getRateCount() {
		return rateCount;
	}

	public long getRecvCount() {
		return recvCount;
	}

	public long getSendCount() {
		return sendCount;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setAverageRate(double averageRate) {
		this.averageRate = averageRate;
	}
	
	/**
	 * Alias for setAverageRate; both write averageRate.
	 */
	public void setAveragerate(double averagerate){
		this.averageRate = averagerate;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	/**
	 * The only writer of moveCount; there is no camel-case setMoveCount.
	 */
	public void setMovecount(long movecount){
		this.moveCount = movecount;
	}
	
	public void setRateCount(long rateCount) {
		this.rateCount = rateCount;
	}
	
	public void setRatecount(long ratecount){
		this.rateCount = ratecount;
	}

	public void setRecvCount(long recvCount) {
		this.recvCount = recvCount;
	}
	
	public void setRecvcount(long recvcount){
		this.recvCount = recvcount;
	}

	public void setSendCount(long sendCount) {
		this.sendCount = sendCount;
	}
	
	public void setSendcount(long sendcount){
		this.sendCount = sendcount;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	
	/**
	 * Alias for setUserKey; both write userKey.
	 */
	public void setUserkey(String userkey){
		this.userKey = userkey;
	}


}

/*
 * Adds to the inherited Ac_tbm_acc fields an existence flag, read through isExist() and written
 * through setIsExist, plus a sendAccId string.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class SignupDTO extends Ac_tbm_acc implements Serializable{
	private boolean isExist;
	private String sendAccId;
	
	public String getSendAccId() {
		return sendAccId;
	}
	
	public boolean isExist() {
		return isExist;
	}
	
	public void setIsExist(boolean isExist)
	{
		this.isExist = isExist;
	}
	
	public void setSendAccId(String sendAccId)
	{
		this.sendAccId = sendAccId;
	}
}

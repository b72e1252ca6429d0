/*
 * Login result that extends the account bean Ac_tbm_acc, adds corporate and individual-business
 * records plus several ID strings, and is Serializable.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.io.Serializable;

import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Ac_tbm_corp;
import net.talrarel.expresso.rest.bean.Ac_tbm_indvdl_bsns;

/**
 * 	로그인 사용자에 대한 정보같는 데이터 객체입니다.
 *
 */
public class LoginDTO extends Ac_tbm_acc implements Serializable {
	private String accessId;
	private Ac_tbm_corp corp;
	private Ac_tbm_indvdl_bsns indvdlBsns;
	private String pocId;
	private String registrationId;
	
	/**
	 * Overrides the inherited accessor, so reads and writes use this class's own accessId field,
	 * not any field the superclass keeps.
	 */
	@Override
	public String getAccessId() {
		return accessId;
	}

	public Ac_tbm_corp getCorp() {
		return corp;
	}

	public Ac_tbm_indvdl_bsns getIndvdlBsns() {
		return indvdlBsns;
	}

	public String getPocId() {
		return pocId;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	/**
	 * Must stay paired with getAccessId; otherwise set and read would use different fields.
	 */
	@Override
	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}
	
	public void setCorp(Ac_tbm_corp corp) {
		this.corp = corp;
	}

	public void setIndvdlBsns(Ac_tbm_indvdl_bsns indvdlBsns) {
		this.indvdlBsns = indvdlBsns;
	}

	public void setPocId(String pocId) {
		this.pocId = pocId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
}

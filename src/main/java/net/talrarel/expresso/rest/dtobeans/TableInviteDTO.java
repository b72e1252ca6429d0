/*
 * Carries a single invite code string, which is null until setInvitecode is called.
 */
package net.talrarel.expresso.rest.dtobeans;

public class TableInviteDTO extends GenericDTO {
	String invitecode;

	public String getInvitecode() {
		return invitecode;
	}

	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}

}

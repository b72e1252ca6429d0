/*
 * Carries one boolean flag, which stays false until setReplica is called.
 */
package net.talrarel.expresso.rest.dtobeans;

public class ReplicaDTO extends GenericDTO {

	boolean isReplica;

	public boolean isReplica() {
		return isReplica;
	}

	public void setReplica(boolean isReplica) {
		this.isReplica = isReplica;
	}
}

/*
 * Carries four independent yes-or-no role flags, all false until set, as a serializable bean; no
 * combination of flags is enforced.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class AccAuthorizationType implements Serializable {
	/**
	 * Package-private, so classes in this package can change these flags without the setters.
	 * Getters are named like isCarrier and setters like setIsCarrier, which JavaBeans naming reads
	 * as two properties, carrier and isCarrier.
	 */
	boolean isCarrier;
	boolean isFreightTransportParticipant;
	boolean isInsuranceCarrier;
	boolean isRespCarrier;

	public boolean isCarrier() {
		return isCarrier;
	}

	public boolean isFreightTransportParticipant() {
		return isFreightTransportParticipant;
	}

	public boolean isInsuranceCarrier() {
		return isInsuranceCarrier;
	}

	public boolean isRespCarrier() {
		return isRespCarrier;
	}

	public void setIsCarrier(boolean isCarrier) {
		 this.isCarrier = isCarrier;
	}

	public void setIsFreightTransportParticipant(boolean isFreightTransportParticipant) {
		 this.isFreightTransportParticipant = isFreightTransportParticipant;
	}

	public void setIsInsuranceCarrier(boolean isInsuranceCarrier) {
		 this.isInsuranceCarrier = isInsuranceCarrier;
	}

	public void setIsRespCarrier(boolean isRespCarrier) {
		 this.isRespCarrier = isRespCarrier;
	}

}

package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;

import net.talrarel.expresso.rest.bean.PaymentData;

/**
 * [설명]
 * 결제 데이터 객체입니다.
 */
public class PaymentDTO extends GenericDTO {

	/**
	 * [설명]
	 * 결제 데이터 객체 목록입니다.
	 */
	ArrayList<PaymentData> data;
	
	/**
	 * [설명]
	 * 모바일 결제 사용 여부입니다.
	 */
	boolean isUseMobilePayment;
	
	public ArrayList<PaymentData> getData() {
		return data;
	}

	/**
	 * Primitive boolean, so false when setUseMobilePayment was never called.
	 */
	public boolean isUseMobilePayment() {
		return isUseMobilePayment;
	}

	public void setData(ArrayList<PaymentData> data) {
		this.data = data;
	}

	public void setUseMobilePayment(boolean isUseMobilePayment) {
		this.isUseMobilePayment = isUseMobilePayment;
	}

}

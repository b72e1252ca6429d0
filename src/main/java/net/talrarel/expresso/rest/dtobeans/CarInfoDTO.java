/*
 * Wraps one Bm_tbm_car_bsc_inf record as data; the accessors read and replace it with no copy or
 * check.
 */
package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;

/**
 * 	차량정보를 갖고있는 데이터 객체입니다.
 *
 */
public class CarInfoDTO extends GenericDTO {

	/**
	 * 	차량정보
	 */
	Bm_tbm_car_bsc_inf data;

	public Bm_tbm_car_bsc_inf getData() {
		return data;
	}

	public void setData(Bm_tbm_car_bsc_inf data) {
		this.data = data;
	}
}

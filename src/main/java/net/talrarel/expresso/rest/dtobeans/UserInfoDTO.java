/*
 * Pairs one account bean with a list of car records, each kept and returned by reference; the two
 * are set separately and nothing ties the list to that account.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;

import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;

public class UserInfoDTO extends GenericDTO {
	private ArrayList<Bm_tbm_car_bsc_inf> carInfos;
	private Ac_tbm_acc userInfo;

	public ArrayList<Bm_tbm_car_bsc_inf> getCarInfos() {
		return carInfos;
	}

	public Ac_tbm_acc getUserInfo() {
		return userInfo;
	}

	public void setCarInfos(ArrayList<Bm_tbm_car_bsc_inf> carInfos) {
		this.carInfos = carInfos;
	}

	public void setUserInfo(Ac_tbm_acc userInfo) {
		this.userInfo = userInfo;
	}
}

/*
 * Serializable record of one car profile holding carMgmtId, an int index and a profile string;
 * Bm_tbm_car_bsc_inf.setCarProfiles reads index and profile from each item into its parallel
 * lists.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class CarProfile implements Serializable {
    String carMgmtId;
    int index;
    String profile;

    public String getCarMgmtId() {
        return carMgmtId;
    }

    public int getIndex() {
        return index;
    }

    public String getProfile() {
        return profile;
    }

    public void setCarMgmtId(String carMgmtId) {
        this.carMgmtId = carMgmtId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}

/*
 * Carries one car's record, adding its own fields to those inherited from CarInfo, and is
 * Serializable together with its CarProfile list. Most members are a getter and setter pair on a
 * private field with no checks, getters grouped before setters, both in field order. The one
 * derived state is the profile data: setCarProfiles stores the CarProfile list and rebuilds two
 * parallel lists from it, the profile strings and the index values. The three lists stay aligned
 * only while they are set through setCarProfiles.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Bm_tbm_car_bsc_inf extends CarInfo implements Serializable {
    private String accId;
    private String carDvsnCode;
    private String carExamDay;
    private String carId;
    private String carMgmtId;
    private String carMnfctrnFCMpny;
    private String carMnfctrngCmpny;
    private String carModel;
    private String carNo;
    /**
     * Index of each profile, taken from CarProfile.getIndex() at the same position as in
     * carProfiles; normally filled by setCarProfiles.
     */
    private ArrayList<Integer> carProfileIndexs;
    /**
     * Source list for the two derived lists; its getter hands back this same list object, so edits
     * made through it do not update the derived lists.
     */
    private ArrayList<CarProfile> carProfiles;
    /**
     * Profile strings from CarProfile.getProfile(), in carProfiles order.
     */
    private ArrayList<String> carProfilesString;
    private String carStatus;
    private String carTnng;
    private String carTypCode;
    private String cstmrId;
    private String cstmrNm;
    /**
     * Primitive long, so an unset amount reads as 0 rather than null, unlike the boxed result
     * field.
     */
    private long insrncAmt;
    private String insrncEffctvDay;
    private String insrncPayDay;
    private String insrncTyp;
    /**
     * Also primitive, and reads as 0 when never set.
     */
    private long mediaMstrNo;
    private String modifrId;
    /**
     * One of three Date fields, along with rmvDt and rqstProcDt; the getter returns the stored
     * object itself, so changing it changes this record.
     */
    private Date modifyDt;
    private String ownrNm;
    /**
     * Boxed Integer, so null means no value was set; unboxing it while null throws
     * NullPointerException.
     */
    private Integer result;

    private String rgstrDt;
    private String rgstrtrId;
    private Date rmvDt;
    private String rmvYn;
    private String rmvrId;
    private Date rqstProcDt;
    private String rqstProcrId;
    private String sashNo;
    private String talrarelJoinYn;
    private String statusCode;
    private String userKey;


    /**
     * Leaves object and Integer fields null and long fields at 0; the inherited CarInfo fields
     * also start null.
     */
    public Bm_tbm_car_bsc_inf() {
    }

    public String getAccId() {
        return accId;
    }

    public String getCarDvsnCode() {
        return carDvsnCode;
    }

    public String getCarExamDay() {
        return carExamDay;
    }

    public String getCarId() {
        return carId;
    }

    public String getCarMgmtId() {
        return carMgmtId;
    }

    public String getCarMnfctrnFCMpny() {
        return carMnfctrnFCMpny;
    }

    public String getCarMnfctrngCmpny() {
        return carMnfctrngCmpny;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarNo() {
        return carNo;
    }

    public ArrayList<Integer> getCarProfileIndexs() {
        return carProfileIndexs;
    }

    public ArrayList<CarProfile> getCarProfiles() {
        return carProfiles;
    }

    public ArrayList<String> getCarProfilesString() {
        return carProfilesString;
    }


    public String getCarStatus() {
        return carStatus;
    }

    public String getCarTnng() {
        return carTnng;
    }

    public String getCarTypCode() {
        return carTypCode;
    }

    public String getCstmrId() {
        return cstmrId;
    }

    public String getCstmrNm() {
        return cstmrNm;
    }

    public long getInsrncAmt() {
        return insrncAmt;
    }

    public String getInsrncEffctvDay() {
        return insrncEffctvDay;
    }

    public String getInsrncPayDay() {
        return insrncPayDay;
    }

    public String getInsrncTyp() {
        return insrncTyp;
    }

    public long getMediaMstrNo() {
        return mediaMstrNo;
    }

    public String getModifrId() {
        return modifrId;
    }

    public Date getModifyDt() {
        return modifyDt;
    }

    public String getOwnrNm() {
        return ownrNm;
    }

    public Integer getResult() {
        return result;
    }

    public String getRgstrDt() {
        return rgstrDt;
    }

    public String getRgstrtrId() {
        return rgstrtrId;
    }

    public Date getRmvDt() {
        return rmvDt;
    }

    public String getRmvYn() {
        return rmvYn;
    }

    public String getRmvrId() {
        return rmvrId;
    }

    public Date getRqstProcDt() {
        return rqstProcDt;
    }

    public String getRqstProcrId() {
        return rqstProcrId;
    }

    public String getSashNo() {
        return sashNo;
    }

    public String getTalrarelJoinYn() {
        return talrarelJoinYn;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setCarDvsnCode(String carDvsnCode) {
        this.carDvsnCode = carDvsnCode;
    }

    public void setCarExamDay(String carExamDay) {
        this.carExamDay = carExamDay;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarMgmtId(String carMgmtId) {
        this.carMgmtId = carMgmtId;
    }

    public void setCarMnfctrnFCMpny(String carMnfctrnFCMpny) {
        this.carMnfctrnFCMpny = carMnfctrnFCMpny;
    }

    public void setCarMnfctrngCmpny(String carMnfctrngCmpny) {
        this.carMnfctrngCmpny = carMnfctrngCmpny;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    /**
     * Replaces only the index list; calling it after setCarProfiles can leave it out of step with
     * carProfiles.
     */
    public void setCarProfileIndexs(ArrayList<Integer> carProfileIndexs) {
        this.carProfileIndexs = carProfileIndexs;
    }

    /**
     * The two derived lists are built in one pass over the argument, so position k of each comes
     * from the k-th profile. Example: profiles (index 3, "a") and (index 5, "b") give strings
     * ["a", "b"] and indexes [3, 5]. A null argument throws NullPointerException at the loop,
     * after carProfiles has already been set to null.
     */
    public void setCarProfiles(ArrayList<CarProfile> carProfiles) {
        this.carProfiles = carProfiles;
        // New lists on each call, so derived lists that callers obtained earlier are not altered.
        ArrayList<String> carProfilesString = new ArrayList<String>();
        ArrayList<Integer> carProfileIndexs = new ArrayList<Integer>();
        for (CarProfile item : carProfiles) {
            carProfilesString.add(item.getProfile());
            carProfileIndexs.add(item.getIndex());
        }
        this.setCarProfilesString(carProfilesString);
        this.setCarProfileIndexs(carProfileIndexs);
    }

    /**
     * Like setCarProfileIndexs, a direct call here skips the rebuild from carProfiles.
     */
    public void setCarProfilesString(ArrayList<String> carProfilesString) {
        this.carProfilesString = carProfilesString;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public void setCarTnng(String carTnng) {
        this.carTnng = carTnng;
    }

    public void setCarTypCode(String carTypCode) {
        this.carTypCode = carTypCode;
    }

    public void setCstmrId(String cstmrId) {
        this.cstmrId = cstmrId;
    }

    public void setCstmrNm(String cstmrNm) {
        this.cstmrNm = cstmrNm;
    }

    public void setInsrncAmt(long insrncAmt) {
        this.insrncAmt = insrncAmt;
    }

    public void setInsrncEffctvDay(String insrncEffctvDay) {
        this.insrncEffctvDay = insrncEffctvDay;
    }

    public void setInsrncPayDay(String insrncPayDay) {
        this.insrncPayDay = insrncPayDay;
    }

    public void setInsrncTyp(String insrncTyp) {
        this.insrncTyp = insrncTyp;
    }

    public void setMediaMstrNo(long mediaMstrNo) {
        this.mediaMstrNo = mediaMstrNo;
    }

    public void setModifrId(String modifrId) {
        this.modifrId = modifrId;
    }

    public void setModifyDt(Date modifyDt) {
        this.modifyDt = modifyDt;
    }

    public void setOwnrNm(String ownrNm) {
        this.ownrNm = ownrNm;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public void setRgstrDt(String rgstrDt) {
        this.rgstrDt = rgstrDt;
    }

    public void setRgstrtrId(String rgstrtrId) {
        this.rgstrtrId = rgstrtrId;
    }

    public void setRmvDt(Date rmvDt) {
        this.rmvDt = rmvDt;
    }

    public void setRmvYn(String rmvYn) {
        this.rmvYn = rmvYn;
    }

    public void setRmvrId(String rmvrId) {
        this.rmvrId = rmvrId;
    }

    public void setRqstProcDt(Date rqstProcDt) {
        this.rqstProcDt = rqstProcDt;
    }

    public void setRqstProcrId(String rqstProcrId) {
        this.rqstProcrId = rqstProcrId;
    }

    public void setSashNo(String sashNo) {
        this.sashNo = sashNo;
    }

    public void setTalrarelJoinYn(String talrarelJoinYn) {
        this.talrarelJoinYn = talrarelJoinYn;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}

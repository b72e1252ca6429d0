/*
 * Holds one user's account and activity data as a serializable bean, with a getter and setter for
 * each field and no logic of its own. The user's vehicles are nested twice, as a typed list of
 * CarInfo and as a raw String, and nothing here converts between the two. The counters and the
 * rating are primitives that default to 0.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class bak_User implements Serializable{
    /**
     * userKey and searchUserKey are independent Strings; setting one leaves the other untouched.
     */
    private String userKey;
    private String searchUserKey;
    private String phoneNumber;
    private String email;
    /**
     * Stored and returned exactly as passed to setPassword, with no transformation in this class.
     */
    private String password;
    private String nickName;
    private String profile;
    /**
     * Boxed, so getResult() returns null until setResult is called; unboxing it into an int before
     * then throws NullPointerException.
     */
    private Integer result;
    private String createDate;
    private String pushId;
    /**
     * Unlike the long counters below, msgCount is a String. Arithmetic on it needs parsing, and
     * Long.parseLong throws NumberFormatException on null or non-numeric text.
     */
    private String msgCount;
    /**
     * setCarInfos stores the caller's list and getCarInfos returns that same object, so changes
     * made through either are shared. It reads null until set and is independent of
     * carInfosString.
     */
    private ArrayList<CarInfo> carInfos;
    private String carInfosString;
    /**
     * averageRate and rateCount are set separately, and nothing here recomputes the average when
     * the count changes.
     */
    private double averageRate;
    private long rateCount;
    /**
     * A primitive long defaulting to 0, so a user whose primaryCar was never set reads 0.
     */
    private long primaryCar;
    private long sendCount;
    private long recvCount;
    private long moveCount;
    /**
     * isFavorite/setFavorite define a JavaBeans property named favorite, which reads false until
     * set.
     */
    private boolean favorite;
    private String cduserStatus;
    private String cduserAuth;
    private String cdloginPath;
    private String version;
    private String gender;
    
    public double getAverageRate() {
        return averageRate;
    }

    public ArrayList<CarInfo> getCarInfos() {
        return carInfos;
    }

    public String getCarInfosString() {
        return carInfosString;
    }

    public String getCdloginPath() {
        return cdloginPath;
    }

    public String getCduserAuth() {
        return cduserAuth;
    }

    public String getCduserStatus() {
        return cduserStatus;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public long getMoveCount() {
        return moveCount;
    }

    public String getMsgCount() {
        return msgCount;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getPrimaryCar() {
        return primaryCar;
    }

    public String getProfile() {
        return profile;
    }

    public String getPushId() {
        return pushId;
    }

    public long getRateCount() {
        return rateCount;
    }

    public long getRecvCount() {
        return recvCount;
    }

    public Integer getResult() {
        return result;
    }

    public String getSearchUserKey() {
        return searchUserKey;
    }

    public long getSendCount() {
        return sendCount;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getVersion() {
        return version;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setAverageRate(double averageRate) {
        this.averageRate = averageRate;
    }

    public void setCarInfos(ArrayList<CarInfo> carInfos) {
        this.carInfos = carInfos;
    }

    public void setCarInfosString(String carInfosString) {
        this.carInfosString = carInfosString;
    }

    public void setCdloginPath(String cdloginPath) {
        this.cdloginPath = cdloginPath;
    }

    public void setCduserAuth(String cduserAuth) {
        this.cduserAuth = cduserAuth;
    }

    public void setCduserStatus(String cduserStatus) {
        this.cduserStatus = cduserStatus;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMoveCount(long moveCount) {
        this.moveCount = moveCount;
    }

    public void setMsgCount(String msgCount) {
        this.msgCount = msgCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPrimaryCar(long primaryCar) {
        this.primaryCar = primaryCar;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setRateCount(long rateCount) {
        this.rateCount = rateCount;
    }

    public void setRecvCount(long recvCount) {
        this.recvCount = recvCount;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public void setSearchUserKey(String searchUserKey) {
        this.searchUserKey = searchUserKey;
    }

    public void setSendCount(long sendCount) {
        this.sendCount = sendCount;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

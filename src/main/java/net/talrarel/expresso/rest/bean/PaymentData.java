/*
 * Holds a payment record for an account: fee goods id, granted authority, expiry date and
 * create/update audit fields, each with a getter and setter.
 */
package net.talrarel.expresso.rest.bean;

/**
 * Unlike the Serializable beans beside it, this class does not implement Serializable, so Java
 * object serialization can't write it as it stands.
 */
public class PaymentData {
    /**
     * The fields have package access, so other classes in this package can read or write them
     * directly and bypass the accessors.
     */
    String accId;
    int feeGoodsId;
    String grantedAuthority;
    String expireDate;
    String createDate;
    String updateDate ;
    String createId;
    String updateId;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public int getFeeGoodsId() {
        return feeGoodsId;
    }

    public void setFeeGoodsId(int feeGoodsId) {
        this.feeGoodsId = feeGoodsId;
    }

    public String getGrantedAuthority() {
        return grantedAuthority;
    }

    public void setGrantedAuthority(String grantedAuthority) {
        this.grantedAuthority = grantedAuthority;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getUpdateId() {
        return updateId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }

}

/*
 * Serializable base holding carKind, carRegistNo, idCardNo and extra. Three of them have two
 * setter spellings that write the same field, and the lowercase getters read the camel-case
 * fields, so a value set under either spelling reads back under both.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class CarInfo implements Serializable {
    private String carKind;

    private String carRegistNo;
    private String carregistno;

    private String extra;

    private String idCardNo;
    private String idcardno;

    public CarInfo(){}

    public String getCarKind() {
        return carKind;
    }

    public String getCarRegistNo() {
        return carRegistNo;
    }

    public String getCarregistno(){

        return carRegistNo;
    }

    public String getExtra(){
        return this.extra;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getIdcardno(){

        return idCardNo;
    }

    public void setCarKind(String carKind){
        this.carKind = carKind;
    }

    public void setCarkind(String carKind){
        this.carKind = carKind;
    }

    public void setCarRegistNo(String carRegistNo){
        this.carRegistNo = carRegistNo;
    }

    /**
     * Also stores the value in carregistno, but getCarregistno reads carRegistNo, so both getters
     * agree.
     */
    public void setCarregistno(String carregistno){
        this.carregistno = carregistno;
        this.carRegistNo = carregistno;
    }

    public void setExtra(String extra){ this.extra = extra; }

    public void setIdCardNo(String idCardNo){
        this.idCardNo = idCardNo;
    }

    /**
     * Same pattern: idcardno is written, but idCardNo is what both getters return.
     */
    public void setIdcardno(String idcardno){
        this.idcardno = idcardno;
        this.idCardNo = idcardno;
    }
}

/*
 * Holds one consignor's details for an order as seven String fields, with getters and setters and
 * nothing else. Od_tbh_frght holds an instance through cnsgnrInf. Because this class is
 * Serializable, a freight bean can be serialized together with its nested consignor.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class Od_tbm_cnsgnr_inf implements Serializable {
    private String cmptnt;
    private String cnsgnrAddr;
    private String cnsgnrId;
    private String cnsgnrNm;
    private String cnsgnrNote;
    private String cntct;
    /**
     * orderId is set separately from the owning freight's orderId; no code here copies or compares
     * them, so callers must keep both in step.
     */
    private String orderId;

    public Od_tbm_cnsgnr_inf() {
    }

    public String getCmptnt() {
        return this.cmptnt;
    }

    public String getCnsgnrAddr() {
        return this.cnsgnrAddr;
    }

    public String getCnsgnrId() {
        return this.cnsgnrId;
    }

    public String getCnsgnrNm() {
        return this.cnsgnrNm;
    }

    public String getCnsgnrNote() {
        return this.cnsgnrNote;
    }

    public String getCntct() {
        return this.cntct;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setCmptnt(String cmptnt) {
        this.cmptnt = cmptnt;
    }

    public void setCnsgnrAddr(String cnsgnrAddr) {
        this.cnsgnrAddr = cnsgnrAddr;
    }

    public void setCnsgnrId(String cnsgnrId) {
        this.cnsgnrId = cnsgnrId;
    }

    public void setCnsgnrNm(String cnsgnrNm) {
        this.cnsgnrNm = cnsgnrNm;
    }

    public void setCnsgnrNote(String cnsgnrNote) {
        this.cnsgnrNote = cnsgnrNote;
    }

    public void setCntct(String cntct) {
        this.cntct = cntct;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}

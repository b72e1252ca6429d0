/*
 * Request body for the common-code lookup in APIService, sending an allData string and a pCode;
 * both stay null until set.
 */
package net.talrarel.expresso.rest.dtobeans.CommonCode;

public class CommonCodeRequest {
    private String allData;
    private String pCode;

    public String getallData() {
        return this.allData;
    }

    public String getpCode() {
        return this.pCode;
    }

    public void setallData(String allData) {
        this.allData = allData;
    }

    public void setpCode(String pCode) {
        this.pCode = pCode;
    }
}

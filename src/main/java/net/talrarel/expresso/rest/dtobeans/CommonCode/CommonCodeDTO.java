/*
 * Holds one common code and its parent-code details, with a nested list of child codes of the same
 * type, so a single response can carry a tree of codes. It is the response type of the common-code
 * POST in APIService. Its accessors mix capitalised and lower-case names, for example getCode
 * beside getcodeName, so a caller must use the exact method names shown here.
 */
package net.talrarel.expresso.rest.dtobeans.CommonCode;

import java.util.ArrayList;

public class CommonCodeDTO {
    private String allData;
    private String code;
    private String codeDesc;
    private String codeName;
    /**
     * Package-private, unlike the other fields, and null until setcodes is called, so callers
     * walking the tree must handle a null child list.
     */
    ArrayList<CommonCodeDTO> codes;
    private String createDate;
    /**
     * A primitive int, so it reads 0 when it was never set rather than null.
     */
    private int displayNo;
    private String message;
    /**
     * pCode and pcode are two separate fields, each with its own getter and setter. A value stored
     * through setpCode is not returned by getpcode, and the reverse also holds.
     */
    private String pCode;
    private String pcode;
    private String pcodeName;
    private String status;
    private String useYn;

    public String getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * getUseYn and getuseYn both return the same useYn field.
     */
    public String getUseYn() {
        return this.useYn;
    }

    public String getallData() {
        return this.allData;
    }

    public String getcodeDesc() {
        return this.codeDesc;
    }

    public String getcodeName() {
        return this.codeName;
    }

    public ArrayList<CommonCodeDTO> getcodes() {
        return this.codes;
    }

    public String getcreateDate() {
        return this.createDate;
    }

    public int getdisplayNo() {
        return this.displayNo;
    }

    public String getpCode() {
        return this.pCode;
    }

    public String getpcode() {
        return this.pcode;
    }

    public String getpcodeName() {
        return this.pcodeName;
    }

    public String getstatus() {
        return this.status;
    }

    public String getuseYn() {
        return this.useYn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setallData(String allData) {
        this.allData = allData;
    }

    public void setcodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public void setcodeName(String codeName) {
        this.codeName = codeName;
    }

    public void setcodes(ArrayList<CommonCodeDTO> codes) {
        this.codes = codes;
    }

    public void setcreateDate(String createDate)
	{
		this.createDate = createDate;
	}

	public void setdisplayNo(int displayNo)
	{
		this.displayNo = displayNo;
	}

    public void setpCode(String pCode) {
        this.pCode = pCode;
    }

    public void setpcode(String pcode)
	{
		this.pcode = pcode;
	}

	public void setpcodeName(String pcodeName)
	{
		this.pcodeName = pcodeName;
	}

    public void setstatus(String status) {
        this.status = status;
    }

    /**
     * Despite its getter-style name, this method takes a value and assigns useYn. It is the only
     * method in this class that writes that field.
     */
    public void getUseYn(String useYn) {
        this.useYn = useYn;
    }
}

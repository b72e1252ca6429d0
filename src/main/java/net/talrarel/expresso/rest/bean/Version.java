/*
 * Extends GenericDTO with a version number string and an int bytes value, each with a plain getter
 * and setter and no checks.
 */
package net.talrarel.expresso.rest.bean;

import net.talrarel.expresso.rest.dtobeans.GenericDTO;

public class Version extends GenericDTO {

    String versionNo;
    int bytes;

    public int getBytes() {
        return bytes;
    }

    public String getVersionNo() {
        return versionNo;
    }


    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }
}

/*
 * Adds one headerValue string, with a plain getter and setter, to whatever GenericDTO carries.
 */
package net.talrarel.expresso.rest.retrofit;

import net.talrarel.expresso.rest.dtobeans.GenericDTO;

public class SampleTestData extends GenericDTO {
    String headerValue;

    public String getHeaderValue() {
        return headerValue;
    }

    public void setHeaderValue(String headerValue) {
        this.headerValue = headerValue;
    }
}

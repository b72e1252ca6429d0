/*
 * Holds the allocation-setting result returned by the two rule-engine config calls in APIService.
 * It adds to the inherited GenericDTO fields an account id, a target date, a type, a raw string
 * and a structured data object.
 */
package net.talrarel.expresso.rest.dtobeans.AllocationSettingDTO;

import com.google.gson.JsonObject;

import net.talrarel.expresso.rest.dtobeans.GenericDTO;

public class AllocationSetDTO extends GenericDTO {
    private String accId;
    /**
     * A Gson JsonObject rather than a typed bean, so this class does not fix which keys the data
     * carries.
     */
    private JsonObject data;
    private String raw;
    private String targetDate;
    private String type;

    public String getAccId() {
        return this.accId;
    }

    public JsonObject getData() {
        return this.data;
    }

    public String getRaw() {
        return this.raw;
    }

    public String getTargetDate() {
        return this.targetDate;
    }

    public String getType() {
        return this.type;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public void setType(String type) {
        this.type = type;
    }
}

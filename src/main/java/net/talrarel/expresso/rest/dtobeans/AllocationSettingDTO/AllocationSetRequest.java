/*
 * Carries a raw string and a type, the same two fields AllocationSetDTO exposes, as a plain
 * mutable bean.
 */
package net.talrarel.expresso.rest.dtobeans.AllocationSettingDTO;

public class AllocationSetRequest {
    private String raw;
    private String type;

    public String getRaw() {
        return this.raw;
    }

    public String getType() {
        return this.type;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setType(String type) {
        this.type = type;
    }
}

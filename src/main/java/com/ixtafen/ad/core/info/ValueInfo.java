/*
 * Data holder for a value, its default and descriptive fields.
 */
package com.ixtafen.ad.core.info;

public class ValueInfo {
    public String variant;
    public Object value;
    public Object defaultValue;
    public String valueType;
    public String valueTitle;
    public boolean isABTest = false;
    public String abTestName;
    public String exp;
    public String remark;

    /**
     * Prefers value, then defaultValue, as text; null if both are null.
     */
    public String getString() {
        return value == null ? defaultValue == null ? null : String.valueOf(defaultValue) : String.valueOf(value);
    }
}

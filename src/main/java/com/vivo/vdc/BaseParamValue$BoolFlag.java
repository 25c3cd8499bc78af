package com.vivo.vdc;

/**
 * Boolean written as a string, "1" or "0", for parameter values.
 */
public enum BaseParamValue$BoolFlag {
    TRUE("1"),
    FALSE("0");

    private String flag;

    private BaseParamValue$BoolFlag(String flag) {
        this.flag = flag;
    }

    public String getValue() {
        return this.flag;
    }
}

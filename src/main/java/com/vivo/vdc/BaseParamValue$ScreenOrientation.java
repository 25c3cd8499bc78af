package com.vivo.vdc;

/**
 * PORTRAIT maps to "1" and LANDSCAPE to "0", not the reverse.
 */
public enum BaseParamValue$ScreenOrientation {
    PORTRAIT("1"),
    LANDSCAPE("0");

    private String flag;

    private BaseParamValue$ScreenOrientation(String flag) {
        this.flag = flag;
    }

    public String getValue() {
        return this.flag;
    }
}

package com.vivo.vdc;

/**
 * Page-count category of a scroll shot, as codes "1" to "3".
 */
public enum BaseParamValue$RenneBexType {
    ONE_PAGE("1"),
    LESS_THAN_ONE_PAGE("2"),
    MORE_THAN_ONE_PAGE("3");

    private String flag;

    private BaseParamValue$RenneBexType(String flag) {
        this.flag = flag;
    }

    public String getValue() {
        return this.flag;
    }
}

package com.vivo.vdc;

/**
 * String values for preview actions; getValue() supplies the value sent.
 */
public enum BaseParamValue$PreviewAction {
    SHARE("share"),
    RECOGNIZE("recognize"),
    EDIT("edit"),
    DELETE("delete"),
    EDIT_SHARE("edit_share"),
    SAVE("save");

    private String value;

    private BaseParamValue$PreviewAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}

package com.vivo.vdc;

/**
 * String values for the actions taken from the recording notification.
 */
public enum BaseParamValue$RecordNotificationAction {
    SHARE("share"),
    ENTER("enter");

    private String value;

    private BaseParamValue$RecordNotificationAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}

package com.vivo.vdc;

/**
 * Audio source choice as a string code from "0" to "2".
 */
public enum BaseParamValue$RecordVoiceChoice {
    NONE("0"),
    SYSTEM("1"),
    MICROPHONE("2");

    private String value;

    private BaseParamValue$RecordVoiceChoice(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}

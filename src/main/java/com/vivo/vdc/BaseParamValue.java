/*
 * Each nested enum maps its constants to the fixed strings that the events carry. getValue returns
 * that string, and it, not the constant name or ordinal, is what a receiver sees. Flags and
 * choices are sent as digit strings, actions as lowercase words.
 */
package com.vivo.vdc;

/**
 * Parameter values sent with data-collection events, one nested enum per parameter.
 */
public final class BaseParamValue {
    /**
     * TRUE sends "1" and FALSE "0", the reverse of their ordinals.
     */
    public enum BoolFlag {
        TRUE("1"),
        FALSE("0");

        private String flag;

        private BoolFlag(String flag) {
            this.flag = flag;
        }

        public String getValue() {
            return this.flag;
        }
    }

    public enum PreviewAction {
        SHARE("share"),
        RECOGNIZE("recognize"),
        EDIT("edit"),
        DELETE("delete"),
        EDIT_SHARE("edit_share"),
        SAVE("save");

        private String value;

        private PreviewAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public enum RecordNotificationAction {
        SHARE("share"),
        ENTER("enter");

        private String value;

        private RecordNotificationAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Codes equal the ordinals here (MICROPHONE is ordinal 2 and sends "2"), but reordering the
     * constants would not change what is sent.
     */
    public enum RecordVoiceChoice {
        NONE("0"),
        SYSTEM("1"),
        MICROPHONE("2");

        private String value;

        private RecordVoiceChoice(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Codes start at "1", so each one is the ordinal plus one: MORE_THAN_ONE_PAGE, ordinal 2,
     * sends "3".
     */
    public enum RenneBexType {
        ONE_PAGE("1"),
        LESS_THAN_ONE_PAGE("2"),
        MORE_THAN_ONE_PAGE("3");

        private String flag;

        private RenneBexType(String flag) {
            this.flag = flag;
        }

        public String getValue() {
            return this.flag;
        }
    }

    /**
     * PORTRAIT sends "1" although it is declared first, so the ordinal can't stand in for the
     * code.
     */
    public enum ScreenOrientation {
        PORTRAIT("1"),
        LANDSCAPE("0");

        private String flag;

        private ScreenOrientation(String flag) {
            this.flag = flag;
        }

        public String getValue() {
            return this.flag;
        }
    }

    public enum ThumbnailAction {
        SLIDE_UP("slide_up"),
        CLICK("click"),
        SHARE("share");

        private String value;

        private ThumbnailAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}

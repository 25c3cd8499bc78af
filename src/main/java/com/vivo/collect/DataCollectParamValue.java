/*
 * Groups the fixed string codes used as data-collection parameter values, each as a nested enum
 * that implements this empty marker interface. The first three enums expose their code through
 * getFlag and the last three through getValue. Because the interface declares no method, a caller
 * must know the concrete enum to read the code.
 */
package com.vivo.collect;

public interface DataCollectParamValue {

    /**
     * Page-count categories, coded "1" for exactly one page, "2" for less than one and "3" for
     * more than one.
     */
    enum RenneBexType implements DataCollectParamValue {
        ONE_PAGE("1"),
        LESS_THAN_ONE_PAGE("2"),
        MORE_THAN_ONE_PAGE("3");

        private String flag;

        RenneBexType(String flag) {
            this.flag = flag;
        }

        public String getFlag() {
            return flag;
        }
    }

    /**
     * Portrait is "1" and landscape is "0", the same digits that BoolFlag uses for true and false.
     */
    enum ScreenOrientation implements DataCollectParamValue {
        PORTRAIT("1"),
        LANDSCAPE("0");

        private String flag;

        ScreenOrientation(String flag) {
            this.flag = flag;
        }

        public String getFlag() {
            return flag;
        }
    }

    enum BoolFlag implements DataCollectParamValue {
        TRUE("1"),
        FALSE("0");

        private String flag;

        BoolFlag(String flag) {
            this.flag = flag;
        }

        public String getFlag() {
            return flag;
        }
    }

    enum ThumbnailAction implements DataCollectParamValue {
        SLIDE_UP("slide_up"),
        CLICK("click"),
        SHARE("share");

        private String value;

        ThumbnailAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    enum PreviewAction implements DataCollectParamValue {
        SHARE("share"),
        RECOGNIZE("recognize"),
        EDIT("edit"),
        DELETE("delete"),
        EDIT_SHARE("edit_share");

        private String value;

        PreviewAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    enum RecordNotificationAction implements DataCollectParamValue {
        SHARE("share"),
        ENTER("enter");

        private String value;

        RecordNotificationAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

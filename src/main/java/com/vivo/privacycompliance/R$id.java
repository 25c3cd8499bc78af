package com.vivo.privacycompliance;

/**
 * View id resources. Values must be unique within this class, and each must match the compiled
 * resource table.
 */
public final class R$id {
    public static final int accessibility_app_content = 2131296280;
    public static final int appCenter = 2131296345;
    public static final int appContent = 2131296346;
    public static final int appCustomContent = 2131296347;
    public static final int appCustomContentCenter = 2131296348;
    /**
     * Most app ids have a Center twin holding the next id, e.g. appIcon 2131296349 and
     * appIconCenter 2131296350.
     */
    public static final int appIcon = 2131296349;
    public static final int appIconCenter = 2131296350;
    public static final int appImag = 2131296351;
    public static final int appImagCenter = 2131296352;
    public static final int appName = 2131296353;
    public static final int appNameCenter = 2131296354;
    public static final int appSlogan = 2131296355;
    public static final int appSloganCenter = 2131296356;
    /**
     * base_fun and full_fun each carry the same four parts: button, container, desc and title.
     */
    public static final int base_fun_button = 2131296378;
    public static final int base_fun_container = 2131296379;
    public static final int base_fun_desc = 2131296380;
    public static final int base_fun_title = 2131296381;
    public static final int bottom_space_navigationbar = 2131296388;
    public static final int buttonArea = 2131296417;
    public static final int checkboxArea = 2131296431;
    public static final int empty_barrier = 2131296507;
    public static final int full_fun_button = 2131296531;
    public static final int full_fun_container = 2131296532;
    public static final int full_fun_desc = 2131296533;
    public static final int full_fun_title = 2131296534;
    public static final int negativeButton = 2131296661;
    public static final int operationArea = 2131296675;
    public static final int positiveButton = 2131296735;
    public static final int privacyContent = 2131296743;
    public static final int privacyState = 2131296744;
    public static final int privacyStateContent = 2131296745;
    public static final int privacy_compliance_content = 2131296746;
    public static final int privacy_compliance_root = 2131296747;
    public static final int privacy_state = 2131296748;
    public static final int retain_dialog_title = 2131296768;
    public static final int scrollerContent = 2131296819;

    private R$id() {
    }
}

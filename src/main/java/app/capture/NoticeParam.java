/*
 * Carries the parts of a notification: id, title, content, ticker, icon and launch Intent, all set
 * once by the constructor. It also holds an optional Bundle that exists only after setSummaryIcon
 * has been called.
 */
package app.capture;

import android.content.Intent;
import android.os.Bundle;

public class NoticeParam {
    private String content;
    private int icon;
    private int id;
    private Intent intent;
    private String pkgName;
    private String className;
    private String param;
    private Bundle bundle;
    private String ticker;
    private String title;
    private int summaryIconRes;

    public NoticeParam(int id, String title, String content, Intent intent, int icon, String ticker) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.intent = intent;
        this.icon = icon;
        this.ticker = ticker;
    }

    /**
     * Builds a fresh Bundle holding just the summary icon resource under a fixed key, replacing
     * any bundle made by an earlier call.
     */
    private void buildSummaryBundle(int iconRes) {
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", iconRes);
        this.bundle = bundle;
    }

    /**
     * Returns null until setSummaryIcon has run at least once.
     */
    public Bundle getBundle() { return this.bundle; }

    public int getIcon() { return this.icon; }

    public String getTitle() { return this.title; }

    public void setSummaryIcon(int iconRes) {
        this.summaryIconRes = iconRes;
        buildSummaryBundle(iconRes);
    }

    @Override
    public String toString() {
        // The bundle and summary icon resource are left out of this string.
        return "NoticeParam [mId=" + this.id + ", mTitle=" + this.title + ", mContent=" + this.content + ", mPkgName=" + this.pkgName + ", mClassName=" + this.className + ", mParam=" + this.param + ", mTicker=" + this.ticker + ", mIntent=" + this.intent + ", mIcon=" + this.icon + "]";
    }
}

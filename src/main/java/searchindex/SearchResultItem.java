/*
 * A plain holder filled field by field by a screen's raw-data provider; nothing checks or defaults
 * any field beyond Java's null, zero and false.
 */
package searchindex;

import android.os.Parcelable;

/**
 * One raw search row, in the order of SearchCursorColumns.rawDataColumns.
 */
public class SearchResultItem {
    public String title;
    public String summaryOn;
    public String summaryOff;
    public String entries;
    public String keywords;
    public String screenTitle;
    public String className;
    public int iconResId;
    public String intentAction;
    public String intentTargetPackage;
    public String intentTargetClass;
    public String key;
    public int userId;
    public Parcelable payload;
}

package searchindex;

import android.content.Context;
import android.os.Parcelable;

/**
 * One preference XML file to index, in the order of SearchCursorColumns.xmlResourceColumns.
 */
public class SearchResultItem2 {
    public final Context context;
    public int xmlResId;
    public String className;
    public int iconResId;
    public String intentAction;
    public String intentTargetPackage;
    public String intentTargetClass;
    public Parcelable payload;

    public SearchResultItem2(Context context) {
        this.context = context;
    }
}

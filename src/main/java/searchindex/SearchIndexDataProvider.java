package searchindex;

import android.content.Context;

import java.util.List;

/**
 * What one settings screen offers to the system settings search: keys to hide, preference XML
 * files to index, and rows built in code.
 */
public interface SearchIndexDataProvider {
    List getNonIndexableKeys(Context context);

    List getXmlResourcesToIndex(Context context, boolean update);

    List getRawDataToIndex(Context context, boolean update);
}

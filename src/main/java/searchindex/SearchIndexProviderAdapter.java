/*
 * Gives a base SearchIndexDataProvider whose three queries each return an empty list.
 */
package searchindex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers nothing; a screen overrides only the parts it has.
 */
public class SearchIndexProviderAdapter implements SearchIndexDataProvider {
    @Override
    public List getNonIndexableKeys(Context context) {
        // A new mutable list on each call, so a caller that adds to the result does not affect
        // later calls.
        return new ArrayList();
    }

    @Override
    public List getXmlResourcesToIndex(Context context, boolean update) {
        return new ArrayList();
    }

    @Override
    public List getRawDataToIndex(Context context, boolean update) {
        return new ArrayList();
    }
}

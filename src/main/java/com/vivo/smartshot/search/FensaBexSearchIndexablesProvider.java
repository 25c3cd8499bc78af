/*
 * Feeds the system settings search with this app's searchable entries through three cursor
 * queries. Raw entries come from each class in a class registry: the search provider registered
 * for that class supplies items, each item is tagged with the class name, and queryRawData copies
 * their fields into rows. Non-indexable keys and XML resources come straight from the preference
 * fragment's shared index provider. Every query builds a fresh in-memory cursor, so nothing is
 * kept between calls except the lazily created registry.
 */
package com.vivo.smartshot.search;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesProvider;
import android.util.ArraySet;

import com.vivo.smartshot.settings.FensaBexPrefsFragment;
import com.vivo.smartshot.ui.SettingMenuActivity;
import com.vivo.smartshot.utils.LogUtils2;

import searchindex.DefaultSearchClassRegistry;
import searchindex.SearchClassRegistry;
import searchindex.SearchIndexDataProvider;
import searchindex.SearchResultEncoder;
import searchindex.SearchResultItem;
import searchindex.SearchCursorColumns;
import searchindex.SearchResultItem2;
import searchindex.SearchProviderRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FensaBexSearchIndexablesProvider extends SearchIndexablesProvider {
    private static final Collection EXCLUDED_KEYS = new ArraySet();
    /**
     * Created on first use by getClassRegistry and reused by later queries.
     */
    private SearchClassRegistry classRegistry;

    static {
        EXCLUDED_KEYS.add(null);
        EXCLUDED_KEYS.add("");
    }

    /**
     * Gathers raw entries from every class in the registry. A class with no registered provider,
     * or whose provider returns null, adds nothing. When the registry is missing the result is an
     * empty list rather than null.
     */
    private List collectSearchItems(Context context) {
        SearchIndexDataProvider provider;
        ArrayList arrayList = new ArrayList();
        SearchClassRegistry registry = getClassRegistry();
        if (registry == null) {
            return arrayList;
        }
        for (Class cls : (Collection<Class>) registry.getClasses()) {
            provider = SearchProviderRegistry.getProvider(cls);
            if (provider != null) {
                List items = provider.getRawDataToIndex(context, true);
                if (items != null) {
                    Iterator it = items.iterator();
                    while (it.hasNext()) {
                        ((SearchResultItem) it.next()).className = cls.getName();
                    }
                    arrayList.addAll(items);
                }
            }
        }
        return arrayList;
    }

    /**
     * No setup is needed; returning true tells the platform the provider loaded.
     */
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns one single-column row per key that search should hide. The keys come only from the
     * preference fragment's provider, and the projection argument is not consulted.
     */
    public Cursor queryNonIndexableKeys(String[] projection) {
        MatrixCursor matrixCursor = new MatrixCursor(SearchCursorColumns.nonIndexableKeysColumns);
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(FensaBexPrefsFragment.SEARCH_INDEX_DATA_PROVIDER.getNonIndexableKeys(getContext()));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            matrixCursor.addRow(new Object[]{(String) it.next()});
        }
        return matrixCursor;
    }

    public Cursor queryRawData(String[] projection) {
        MatrixCursor matrixCursor = new MatrixCursor(SearchCursorColumns.rawDataColumns);
        // Each collected item becomes one row. The array is sized from the column set, so the
        // index positions below must follow the order of SearchCursorColumns.rawDataColumns.
        for (SearchResultItem searchResultItem : (List<SearchResultItem>) collectSearchItems(getContext())) {
            Object[] objArr = new Object[SearchCursorColumns.rawDataColumns.length];
            objArr[0] = Integer.valueOf(-3601);
            objArr[1] = searchResultItem.title;
            objArr[2] = searchResultItem.summaryOn;
            objArr[3] = searchResultItem.summaryOff;
            objArr[4] = searchResultItem.entries;
            objArr[5] = searchResultItem.keywords;
            objArr[6] = searchResultItem.screenTitle;
            objArr[7] = searchResultItem.className;
            objArr[8] = Integer.valueOf(searchResultItem.iconResId);
            objArr[9] = searchResultItem.intentAction;
            objArr[10] = searchResultItem.intentTargetPackage;
            objArr[11] = searchResultItem.intentTargetClass;
            objArr[12] = searchResultItem.key;
            objArr[13] = Integer.valueOf(searchResultItem.userId);
            // The payload is stored in the encoded form that SearchResultEncoder produces.
            objArr[15] = SearchResultEncoder.encode(searchResultItem.payload);
            matrixCursor.addRow(objArr);
        }
        LogUtils2.info("FensaBexSearchIndexablesProvider", "queryRawData");
        return matrixCursor;
    }

    public Cursor queryXmlResources(String[] projection) {
        LogUtils2.info("FensaBexSearchIndexablesProvider", "queryXmlResources");
        ArrayList arrayList = new ArrayList();
        // Resource entries are taken only from the preference fragment's provider, not from the
        // class registry used for raw data.
        arrayList.addAll(FensaBexPrefsFragment.SEARCH_INDEX_DATA_PROVIDER.getXmlResourcesToIndex(getContext(), true));
        MatrixCursor matrixCursor = new MatrixCursor(SearchCursorColumns.xmlResourceColumns);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            SearchResultItem2 searchResultItem2 = (SearchResultItem2) it.next();
            // Indexes 0 to 7 follow the order of SearchCursorColumns.xmlResourceColumns; any
            // change to that column set must be mirrored here.
            Object[] objArr = new Object[SearchCursorColumns.xmlResourceColumns.length];
            objArr[0] = Integer.valueOf(-3601);
            objArr[1] = Integer.valueOf(searchResultItem2.xmlResId);
            objArr[2] = searchResultItem2.className;
            objArr[3] = Integer.valueOf(searchResultItem2.iconResId);
            objArr[4] = searchResultItem2.intentAction;
            objArr[5] = searchResultItem2.intentTargetPackage;
            objArr[6] = searchResultItem2.intentTargetClass;
            objArr[7] = SearchResultEncoder.encode(searchResultItem2.payload);
            matrixCursor.addRow(objArr);
        }
        return matrixCursor;
    }

    /**
     * Creates the registry on the first call, then adds the preference fragment and the settings
     * menu activity on every call before returning it.
     */
    private SearchClassRegistry getClassRegistry() {
        if (this.classRegistry == null) {
            this.classRegistry = new DefaultSearchClassRegistry();
        }
        this.classRegistry.addClass(FensaBexPrefsFragment.class);
        this.classRegistry.addClass(SettingMenuActivity.class);
        return this.classRegistry;
    }
}

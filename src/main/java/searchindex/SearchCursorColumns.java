package searchindex;

import android.provider.SearchIndexablesContract;

import java.util.Arrays;

/**
 * Column names of the three search cursors. The XML cursor carries the platform columns plus an
 * encoded payload at the end.
 */
public final class SearchCursorColumns {
    public static final String[] nonIndexableKeysColumns =
            SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;
    public static final String[] rawDataColumns = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
    public static final String[] xmlResourceColumns;

    static {
        String[] xml = SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS;
        xmlResourceColumns = Arrays.copyOf(xml, xml.length + 1);
        xmlResourceColumns[xml.length] = "payload";
    }

    private SearchCursorColumns() {
    }
}

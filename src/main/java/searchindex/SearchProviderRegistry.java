package searchindex;

import java.lang.reflect.Field;

/**
 * Finds a class's search data through its static SEARCH_INDEX_DATA_PROVIDER field.
 */
public final class SearchProviderRegistry {
    private SearchProviderRegistry() {
    }

    /**
     * Null when the class has no such field or it holds something else.
     */
    public static SearchIndexDataProvider getProvider(Class cls) {
        try {
            Field field = cls.getField("SEARCH_INDEX_DATA_PROVIDER");
            Object value = field.get(null);
            return value instanceof SearchIndexDataProvider ? (SearchIndexDataProvider) value : null;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}

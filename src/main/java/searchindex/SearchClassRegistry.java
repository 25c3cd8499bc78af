package searchindex;

import java.util.Collection;

/**
 * The classes whose SEARCH_INDEX_DATA_PROVIDER answers the raw-data query.
 */
public interface SearchClassRegistry {
    void addClass(Class cls);

    Collection getClasses();
}

package searchindex;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Keeps each class once, in the order it was first added.
 */
public class DefaultSearchClassRegistry implements SearchClassRegistry {
    private final LinkedHashSet<Class> classes = new LinkedHashSet<>();

    @Override
    public void addClass(Class cls) {
        classes.add(cls);
    }

    @Override
    public Collection getClasses() {
        return classes;
    }
}

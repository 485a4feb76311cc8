// Stand-in for androidx.databinding:databinding-runtime's DataBinderMapper (the data-binding runtime, which no registry here serves): the part of the mapper registry the app's generated mapper extends.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Maps a module's data-binding layouts to their binding classes; a mapper names the mappers of
 * the modules it depends on.
 */
public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

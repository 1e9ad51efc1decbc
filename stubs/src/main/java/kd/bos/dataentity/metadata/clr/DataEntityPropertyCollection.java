// Stand-in of the host platform's property collection: the property names of an object.
package kd.bos.dataentity.metadata.clr;

import java.util.Iterator;
import java.util.Set;

public class DataEntityPropertyCollection implements Iterable<String> {

    private final Set<String> names;

    public DataEntityPropertyCollection(Set<String> names) {
        this.names = names;
    }

    public boolean containsKey(String name) {
        return names.contains(name);
    }

    @Override
    public Iterator<String> iterator() {
        return names.iterator();
    }
}

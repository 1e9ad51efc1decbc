// Stand-in of the host platform's entity type: its name and the property names an object holds.
package kd.bos.dataentity.entity;

import java.util.Set;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties;

    public DynamicObjectType(String name) {
        this(name, new DataEntityPropertyCollection(Set.of()));
    }

    public DynamicObjectType(String name, DataEntityPropertyCollection properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}

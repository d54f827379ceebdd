// Stand-in for the host platform: an entry of an entity, with the fields of its rows.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.MainEntityType;

public class TreeEntryProp extends FieldProp {
    private final MainEntityType itemType = new MainEntityType();

    public TreeEntryProp(String name, List<String> fields) {
        super(name);
        fields.forEach(field -> itemType.getProperties().add(new FieldProp(field)));
    }

    public MainEntityType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}

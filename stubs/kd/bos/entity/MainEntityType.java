// Stand-in for the host platform: a form's metadata, read from metadata/<id>.json.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TreeEntryProp;

public class MainEntityType {
    public List<String> plugins = new ArrayList<>();
    public List<String> listPlugins = new ArrayList<>();
    public Map<String, String> basedata = new HashMap<>(); // field -> its entity
    public List<String> combos = new ArrayList<>();
    // entry -> the fields of its rows
    public Map<String, List<String>> entries = new HashMap<>();
    // the values of a new record
    public Map<String, Object> defaults = new HashMap<>();
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public FieldProp getProperty(String name) {
        return entries.containsKey(name) ? new TreeEntryProp(name, entries.get(name)) : new FieldProp(name);
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}

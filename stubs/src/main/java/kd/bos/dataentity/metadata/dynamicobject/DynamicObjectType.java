/*
 * Stand-in for the host's entity type, inferred from one row: "x.id" makes a BasedataProp x (the
 * row's other "x." keys belong to it), a LocaleString a MuliLangTextProp, any other key a plain
 * property.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;

public class DynamicObjectType {
    private final Map<String, Object> row;

    public DynamicObjectType(Map<String, Object> row) {
        this.row = row;
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        row.forEach((key, value) -> {
            if (key.endsWith(".id")) {
                properties.add(new BasedataProp(key.substring(0, key.length() - 3)));
            } else if (value instanceof LocaleString) {
                properties.add(new MuliLangTextProp(key));
            } else if (!key.contains(".")) {
                properties.add(new DataEntityProperty(key));
            }
        });
        return properties;
    }
}

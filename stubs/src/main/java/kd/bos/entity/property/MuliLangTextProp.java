/*
 * Stand-in for the host's multi-language text property, read as a LocaleString.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.clr.DataEntityProperty;

public class MuliLangTextProp extends DataEntityProperty {

    public MuliLangTextProp(String name) {
        super(name);
    }
}

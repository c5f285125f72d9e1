/*
 * Stand-in for the host's reference (base data) property, read as "name.id".
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.clr.DataEntityProperty;

public class BasedataProp extends DataEntityProperty {

    public BasedataProp(String name) {
        super(name);
    }
}

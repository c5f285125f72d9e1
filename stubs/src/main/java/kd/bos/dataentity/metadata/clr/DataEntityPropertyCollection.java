/*
 * Stand-in for the host's list of an entity type's properties.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<DataEntityProperty> {
}

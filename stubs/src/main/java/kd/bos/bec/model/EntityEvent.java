/*
 * Stand-in for the host's entity event: the business keys (primary keys as text) of the saved or
 * deleted records.
 */
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {
    private final List<String> businesskeys;

    public EntityEvent(List<String> businesskeys) {
        this.businesskeys = businesskeys;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}

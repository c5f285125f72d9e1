/*
 * Stand-in for the host's plain entity property: a name.
 */
package kd.bos.dataentity.metadata.clr;

public class DataEntityProperty {
    private final String name;

    public DataEntityProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

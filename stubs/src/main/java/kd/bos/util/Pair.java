/*
 * Stand-in for the host's key and value pair; callers read the value.
 */
package kd.bos.util;

public class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public V getValue() {
        return value;
    }
}

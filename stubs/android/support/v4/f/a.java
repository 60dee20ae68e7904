/*
 * Stand-in for the support library's ArrayMap under its shrunk name, over android.util.ArrayMap.
 */
package android.support.v4.f;

import android.util.ArrayMap;

public class a<K, V> {
    private final ArrayMap<K, V> map = new ArrayMap<K, V>();

    public a(byte unused) {
    }

    public V get(Object key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V remove(Object key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    /** keyAt(int) */
    public final K b(int index) {
        return map.keyAt(index);
    }

    /** valueAt(int) */
    public final V c(int index) {
        return map.valueAt(index);
    }

    /** removeAt(int) */
    public final V d(int index) {
        return map.removeAt(index);
    }
}

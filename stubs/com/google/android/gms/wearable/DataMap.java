// Stand-in for Google Play services' DataMap (not served by any registry here).
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/** A map of int settings that travels between the devices as bytes. */
public class DataMap {
    /**
     * Holds only int values, unlike the Wearable library's DataMap, which also holds strings,
     * arrays, assets and nested maps.
     */
    private final Map<String, Integer> values = new TreeMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Integer value = values.get(key);
        return value == null ? 0 : value;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void putAll(DataMap dataMap) {
        values.putAll(dataMap.values);
    }

    /** Writes the entry count, then each key and value. */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(values.size());
            for (Map.Entry<String, Integer> entry : values.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeInt(entry.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            for (int count = in.readInt(); count > 0; count--) {
                dataMap.putInt(in.readUTF(), in.readInt());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
        return dataMap;
    }
}

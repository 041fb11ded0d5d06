/*
 * Converts a Serializable object to a byte array with Java object serialization and back. A null
 * input gives a null result in both directions. Each stream is closed in a finally block, whether
 * or not the read or write succeeds.
 */
package com.meldelix.sdk.msc.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MscSerializationUtils {
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {

        Object obj = null;

        if (data != null) {
            ObjectInputStream in;

            in = new ObjectInputStream(new ByteArrayInputStream(data));

            try {
                obj = in.readObject();
            } finally {
                in.close();
            }
        }

        return obj;
    }

    public static byte[] serialize(Serializable obj) throws IOException {
        byte[] data = null;

        if (obj != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bytes);

            try {
                out.writeObject(obj);
                data = bytes.toByteArray();
            } finally {
                out.close();
            }
        }

        return data;
    }
}

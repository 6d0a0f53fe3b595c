/*
 * An immutable, serializable name for a compression algorithm, with DEFLATE as the predefined
 * instance and equality based only on the name.
 */
package com.solretix.challenge;

import java.io.Serializable;

import net.jcip.annotations.Immutable;

@Immutable
public final class CompressionAlgorithm implements Serializable {
    public static final CompressionAlgorithm DEFLATE = new CompressionAlgorithm("DEF");
    private final String name;

    public CompressionAlgorithm(String str) {
        if (str != null) {
            this.name = str;
            return;
        }
        // A null name is rejected because equals and hashCode both dereference it.
        throw new IllegalArgumentException("The compression algorithm name must not be null");
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z;
        // Two instances are equal when their names match. z is true for a name mismatch or for a
        // non-instance, including null, and in that case false is returned.
        if ((obj instanceof CompressionAlgorithm) && toString().equals(obj.toString())) {
            z = false;
        } else {
            z = true;
        }
        if (z) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return this.name;
    }
}

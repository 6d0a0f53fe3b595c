/*
 * Tests a generic object adapter and the DER encoding of CertChain. The object adapter comes from
 * a factory set to read numbers as doubles and is built against a TypeRegistry holding that same
 * factory. The Sequence stub gives a CertChain a fixed DerNode, so only the encoding path is
 * exercised.
 */
package com.solretix.challenge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class JsonAdaptersTest {
    private static final String TEXT = "{\"a\":[1,\"x\",true,null]}";

    private static TypeAdapter<Object> objectAdapter() {
        TypeAdapterFactory factory = ObjectAdapter.factory(NumberType.DOUBLE);
        return factory.create(new TypeRegistry(factory), TypeToken.get(Object.class));
    }

    @Test
    public void objectAdapterReadsAnyJsonAndWritesItBack() throws IOException {
        TypeAdapter<Object> adapter = objectAdapter();
        Map<?, ?> map = (Map<?, ?>) adapter.read(new JsonReader(new StringReader(TEXT)));
        // With NumberType.DOUBLE the integer 1 is read as 1.0, and the array keeps its null.
        assertEquals(Arrays.asList(1.0, "x", true, null), map.get("a"));

        StringWriter text = new StringWriter();
        adapter.write(new JsonWriter(text), map);
        assertEquals("{\"a\":[1.0,\"x\",true,null]}", text.toString());
        // Gson's tree equality compares numbers by value, so the written 1.0 still matches the
        // original 1.
        assertEquals(JsonParser.parseString(TEXT), JsonParser.parseString(text.toString()));

        assertEquals(JsonParser.parseString(TEXT), adapter.toJsonTree(map));
    }

    private static final class Sequence extends CertChain {
        private final DerNode node;

        Sequence(DerNode node) {
            this.node = node;
        }

        @Override
        public DerNode toDerNode() {
            return node;
        }

        @Override
        public String getAlgorithm() {
            return "test";
        }

        @Override
        public String getFormat() {
            return "DER";
        }
    }

    @Test
    public void certChainEncodesItsDerNode() throws IOException {
        Sequence one = new Sequence(new DerNode(0x30, new byte[] {2, 1, 5}));

        // DER short form: tag 0x30, a length byte of 3, then the three content bytes.
        assertArrayEquals(new byte[] {0x30, 3, 2, 1, 5}, one.getEncoded());
        assertArrayEquals(one.getEncoded(), one.encode("DER"));

        byte[] longForm = new Sequence(new DerNode(0x04, new byte[200])).getEncoded();
        // 200 is above 127, so the length takes the long form: 0x81 says one length byte follows,
        // then 200, giving 3 + 200 = 203 bytes.
        assertArrayEquals(new byte[] {0x04, (byte) 0x81, (byte) 200}, Arrays.copyOf(longForm, 3));
        assertEquals(203, longForm.length);
    }
}

package com.solretix.challenge;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/** How a JSON number is read into Java. */
public interface NumberPolicy {
   Number readNumber(JsonReader in) throws IOException;
}

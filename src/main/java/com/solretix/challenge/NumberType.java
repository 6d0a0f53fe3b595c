package com.solretix.challenge;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/** The number policies: DOUBLE reads every JSON number as a Double. */
public enum NumberType implements NumberPolicy {
   DOUBLE {
      @Override
      public Number readNumber(JsonReader in) throws IOException {
         return in.nextDouble();
      }
   }
}

/*
 * Accumulates one run's diagnostic results in insertion order, keyed by check name, together with
 * the domain and listener for that run.
 */
package com.umeng.cloudconfig.impl;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ResultCollector {
   private final String domain;
   private final DetectListener listener;
   private final Map<String, String> results;

   public ResultCollector(String domain, DetectListener listener) {
      this.domain = domain;
      this.listener = listener;
      this.results = new LinkedHashMap<>();
   }

   public final void put(String key, String value) {
      this.results.put(key, value);
   }

   public final void recordException(IOException e) {
      // A null message is stored as the text "null" by String.valueOf.
      this.results.put("NET_EXCEPTION", String.valueOf(e.getMessage()));
   }
}

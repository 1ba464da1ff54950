// Stand-in for the tracking SDK's context: one per app id, keeping the events committed to it.
package com.heytap.nearx.track;

import com.heytap.nearx.track.event.TrackEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackContext {
   private static final Map<Long, TrackContext> CONTEXTS = new HashMap<>();
   private final List<TrackEvent<?>> events = new CopyOnWriteArrayList<>();

   public static synchronized TrackContext get(long appId) {
      TrackContext context = CONTEXTS.get(appId);
      if (context == null) {
         context = new TrackContext();
         CONTEXTS.put(appId, context);
      }
      return context;
   }

   public void add(TrackEvent<?> event) {
      events.add(event);
   }

   public List<TrackEvent<?>> getEvents() {
      return events;
   }
}

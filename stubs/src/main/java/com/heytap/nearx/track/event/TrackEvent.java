// Stand-in for the tracking SDK's event: an event code and app version, committed to a context.
package com.heytap.nearx.track.event;

import com.heytap.nearx.track.TrackContext;

public class TrackEvent<T extends TrackEvent<T>> {
   private final String code;
   private final String appVersion;

   protected TrackEvent(String code, String appVersion) {
      this.code = code;
      this.appVersion = appVersion;
   }

   public String getCode() {
      return code;
   }

   public String getAppVersion() {
      return appVersion;
   }

   protected void commit(TrackContext context) {
      context.add(this);
   }
}

// Stand-in for the HTTP detector SDK's config entity: one row of the detector config, its fields
// set by column name.
package com.heytap.nearx.http.detector.config;

public class DetectorEntity {
   private int maxRecordsNum;
   private int updatePeriod;
   private int sampleRatio;

   public int getMaxRecordsNum() {
      return maxRecordsNum;
   }

   public int getUpdatePeriod() {
      return updatePeriod;
   }

   public int getSampleRatio() {
      return sampleRatio;
   }
}

/*
 * Gates each background detection: it runs on the detector thread before every run and answers
 * whether that run may go ahead. When the LatencyDetector is local-only, it first copies a nonzero
 * sample ratio and the related limits from the service entity, then refreshes cloud config at most
 * once per update period. The answer always comes from LatencyDetector.shouldSample with the
 * current ratio and record cap.
 */
package com.umeng.cloudconfig.impl;

import android.os.SystemClock;

import com.heytap.nearx.http.detector.config.DetectorEntity;

final class CanStartCheck extends LambdaBase implements Func0 {
   final CheckerFactory checkerFactory;

   CanStartCheck(CheckerFactory outer) {
      super(0);
      this.checkerFactory = outer;
   }

   public final Object invoke() {
      if (LatencyDetector.isLocalOnly(this.checkerFactory.detector)) {
         DetectorEntity config = LatencyDetector.getServiceOf(this.checkerFactory.detector).getEntity();
         if (config != null && config.getSampleRatio() != 0) {
            LatencyDetector.setSampleRatio(this.checkerFactory.detector, config.getSampleRatio());
            LatencyDetector.setUpdatePeriod(this.checkerFactory.detector, config.getUpdatePeriod());
            LatencyDetector.setMaxRecords(this.checkerFactory.detector, config.getMaxRecordsNum());
         }

         // Uptime-based throttle: with updatePeriod 10000, lastUpdate 5000 and now 16000, 11000
         // exceeds 10000, so a refresh is requested and lastUpdate becomes 16000.
         if (SystemClock.uptimeMillis() - LatencyDetector.getLastUpdateOf(this.checkerFactory.detector) > LatencyDetector.getUpdatePeriod(this.checkerFactory.detector)) {
            LatencyDetector.getCloudConfig(this.checkerFactory.detector).shouldRefresh();
            LatencyDetector.setLastUpdate(this.checkerFactory.detector, SystemClock.uptimeMillis());
         }
      }

      return LatencyDetector.shouldSample(this.checkerFactory.detector, LatencyDetector.getSampleRatio(this.checkerFactory.detector), LatencyDetector.getMaxRecords(this.checkerFactory.detector));
   }
}

/*
 * Builds the NetDetector that LatencyDetector creates lazily. It hands over the detector's context
 * and thread pool plus a CanStartCheck gate.
 */
package com.umeng.cloudconfig.impl;

final class CheckerFactory extends LambdaBase implements Func0 {
   final LatencyDetector detector;

   CheckerFactory(LatencyDetector detector) {
      super(0);
      this.detector = detector;
   }

   public final Object invoke() {
      return new NetDetector(LatencyDetector.getContext(this.detector), LatencyDetector.getThreadPool(this.detector), new CanStartCheck(this));
   }
}

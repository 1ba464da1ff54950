/*
 * Fronts a lazily built NetDetector for network diagnostics and decides how often background
 * detections may run. The sampling limits (a ratio out of 100000, an update period and a daily
 * record cap) live in volatile fields seeded in the constructor. They are overwritten from the
 * cloud config DetectorEntity, either through a subscription or, when local-only, by CanStartCheck
 * before each run. Per-day counts are kept in a SharedPreferences file named from the context and
 * productId. The static accessors let CanStartCheck and CheckerFactory read and write this state.
 */
package com.umeng.cloudconfig.impl;

import kotlin.Unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.heytap.nearx.http.detector.config.DetectorEntity;
import com.heytap.nearx.http.detector.config.DetectorService;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;

public final class LatencyDetector {
   public static final LatencyDetector.Companion Companion = new LatencyDetector.Companion((byte)0);
   private final CloudConfig cloudConfig;
   private final Context context;
   private final LazyValue lazyDetector;
   private final boolean localOnly;
   /**
    * Uptime in milliseconds of the last cloud config refresh, which CanStartCheck compares against
    * updatePeriod.
    */
   private volatile long lastUpdate;
   private volatile int maxRecords;
   private final LazyValue lazyService;
   private final String productId;
   /**
    * Out of 100000: a value of 100000 or more samples every run, and 0 or less samples none. It
    * stays 0 until an entity supplies a value.
    */
   private volatile int sampleRatio;
   private final LazyValue lazySpConfig;
   private final ExecutorService threadPool;
   private volatile int updatePeriod;

   private final DetectorService getService() {
      return (DetectorService)this.lazyService.getValue();
   }

   public static final CloudConfig getCloudConfig(LatencyDetector detector) {
      return detector.cloudConfig;
   }

   public static final void setMaxRecords(LatencyDetector detector, int maxRecords) {
      detector.maxRecords = maxRecords;
   }

   public static final void setLastUpdate(LatencyDetector detector, long lastUpdate) {
      detector.lastUpdate = lastUpdate;
   }

   // Samples at most maxRecords - 1 detections a day; ratio is out of 100000
   public static final boolean shouldSample(LatencyDetector detector, int ratio, int maxRecords) {
      Calendar calendar = Calendar.getInstance();
      // MONTH is zero-based and no year is included, so month index 0, day 15 gives the key
      // 0_15_TAP_DETECT_FIX.
      String key = calendar.get(Calendar.MONTH) + "_" + calendar.get(Calendar.DAY_OF_MONTH) + "_TAP_DETECT_FIX";
      // -1 means no record exists for today. Each sample stores count + 1, so the first stored
      // value is 0. With maxRecords 1000, sampling stops once the stored count reaches 999.
      int count = detector.getSpConfig().getInt(key, -1);
      boolean sampled = false;
      if (count >= maxRecords - 1) {
         return false;
      }

      // no count for today yet: drop the counts of earlier days
      if (count < 0) {
         detector.getSpConfig().edit().clear().apply();
      }

      if (ratio >= 100000) {
         detector.getSpConfig().edit().putInt(key, count + 1).apply();

         return true;
      }

      if (ratio <= 0) {
         return false;
      }

      // Example: ratio 500 passes when the draw is 0 to 499, so about 0.5% of runs are sampled,
      // and only those raise the count.
      if (new Random().nextInt(100000) < ratio) {
         sampled = true;
      }

      if (sampled) {
         detector.getSpConfig().edit().putInt(key, count + 1).apply();
      }

      return sampled;
   }

   public static final int getMaxRecords(LatencyDetector detector) {
      return detector.maxRecords;
   }

   private final SharedPreferences getSpConfig() {
      return (SharedPreferences)this.lazySpConfig.getValue();
   }

   public static final void setUpdatePeriod(LatencyDetector detector, int updatePeriod) {
      detector.updatePeriod = updatePeriod;
   }

   public static final int getUpdatePeriod(LatencyDetector detector) {
      return detector.updatePeriod;
   }

   private final NetDetector getDetector() {
      return (NetDetector)this.lazyDetector.getValue();
   }

   public static final void setSampleRatio(LatencyDetector detector, int sampleRatio) {
      detector.sampleRatio = sampleRatio;
   }

   public static final int getSampleRatio(LatencyDetector detector) {
      return detector.sampleRatio;
   }

   public static final Context getContext(LatencyDetector detector) {
      return detector.context;
   }

   public static final String getProductId(LatencyDetector detector) {
      return detector.productId;
   }

   public static final ExecutorService getThreadPool(LatencyDetector detector) {
      return detector.threadPool;
   }

   public static final boolean isLocalOnly(LatencyDetector detector) {
      return detector.localOnly;
   }

   public static final DetectorService getServiceOf(LatencyDetector detector) {
      return detector.getService();
   }

   public static final long getLastUpdateOf(LatencyDetector detector) {
      return detector.lastUpdate;
   }

   /**
    * Runs every listed check synchronously on the caller's thread. The NetDetector is built here
    * on first use.
    */
   public final Map<String, String> detect(String domain, List<String> targetList) {
      return this.getDetector().detect(domain, targetList);
   }

   /**
    * Returns false without queuing when a run is already in progress or the pool rejects the task.
    */
   public final boolean start(String domain, List<String> targetList, DetectListener listener) {
      return this.getDetector().start(domain, targetList, listener);
   }

   private LatencyDetector(Context context, String productId, CloudConfig cloudConfig, ExecutorService threadPool) {
      this.context = context;
      this.productId = productId;
      this.cloudConfig = cloudConfig;
      this.threadPool = threadPool;
      this.localOnly = false;
      this.updatePeriod = 10000;
      this.maxRecords = 1000;
      // Must be assigned before getService below, which reads it to create the DetectorService
      // from cloud config.
      this.lazyService = LazyUtil.lazy(new Func0() {
         public final Object invoke() {
            return LatencyDetector.getCloudConfig(LatencyDetector.this).create(DetectorService.class);
         }
      });
      if (this.localOnly) {
         this.lastUpdate = SystemClock.uptimeMillis();
      } else {
         // Entity updates arrive on TaskExecutor and replace all three limits, including a ratio
         // of 0, which turns sampling off.
         Observable<DetectorEntity> observable = this.getService().observeEntity();
         observable.observeOn(TaskExecutor.getInstance()).subscribe(new Callback() {
            public final Object invoke(Object value) {
               DetectorEntity entity = (DetectorEntity)value;
               LatencyDetector.setMaxRecords(LatencyDetector.this, entity.getMaxRecordsNum());
               LatencyDetector.setUpdatePeriod(LatencyDetector.this, entity.getUpdatePeriod());
               LatencyDetector.setSampleRatio(LatencyDetector.this, entity.getSampleRatio());
               return Unit.INSTANCE;
            }
         });
      }

      // Created on the first getSpConfig call, which happens in the first shouldSample.
      this.lazySpConfig = LazyUtil.lazy(new Func0() {
         public final Object invoke() {
            return LatencyDetector.this.context.getSharedPreferences(PrefsNameBuilder.buildPrefsName(LatencyDetector.this.context, LatencyDetector.this.productId), Context.MODE_PRIVATE);
         }
      });
      // Deferred so the NetDetector and its gate are built only when detect or start is first
      // called.
      this.lazyDetector = LazyUtil.lazy(new CheckerFactory(this));
   }

   public LatencyDetector(Context context, String productId, CloudConfig cloudConfig, ExecutorService threadPool, byte marker) {
      this(context, productId, cloudConfig, threadPool);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }
}

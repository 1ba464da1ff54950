/*
 * Gathers network diagnostics for a domain: type, carrier, signal, roaming, proxy, local IP and
 * DNS, ping and trace. It works either synchronously through detect or as a single background run
 * through start. Each requested key is resolved by detectItem against one snapshot of the
 * connectivity, telephony and Wi-Fi managers. start guards against overlapping runs with the
 * running flag. On the thread pool it then asks the canStart gate and, if allowed, collect fills a
 * ResultCollector.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public final class NetDetector {
   public static final Companion Companion = new Companion((byte)0);
   /**
    * Every key detectItem understands; callers can request all checks by passing this list from
    * getKeys.
    */
   private static final List<String> KEYS = CollectionHelper.listOf(new String[]{"NET_TYPE", "NET_CARRIER", "WLAN_RSSI", "MOBILE_RSSI",
         "MOBILE_ROAMING", "NET_PROXY", "NET_LOCAL_IP", "NET_LOCAL_DNS", "NET_PING", "NET_TRACE"});
   private final Func0<Boolean> canStart;
   private final Context context;
   /**
    * True from a successful claim in start until the queued task finishes, so overlapping start
    * calls are refused.
    */
   private volatile boolean running;
   private final ExecutorService threadPool;

   public NetDetector(Context context, ExecutorService threadPool, Func0<Boolean> canStart) {
      this.context = context;
      this.threadPool = threadPool;
      this.canStart = canStart;
   }

   public static final Func0 getCanStart(NetDetector detector) {
      return detector.canStart;
   }

   private static String detectItem(String key, String domain, ConnectivityManager manager, NetworkInfo info,
         TelephonyManager telephonyManager, WifiManager wifiManager) {
      switch (key) {
         case "MOBILE_ROAMING":
            return String.valueOf(NetworkInfoUtil.isRoaming(info));
         case "NET_LOCAL_DNS":
            return NetworkInfoUtil.getLocalDns(manager);
         case "NET_CARRIER":
            return NetworkInfoUtil.getCarrier(info, telephonyManager);
         case "NET_PROXY":
            return NetworkInfoUtil.getProxy();
         case "NET_TRACE":
            return NetworkInfoUtil.trace(domain);
         case "WLAN_RSSI": {
            int rssi = NetworkInfoUtil.getWifiRssi(wifiManager);
            // Reported as the raw value and the level joined by "#": an RSSI of -60 gives "-60#"
            // followed by its level.
            return rssi + "#" + NetworkInfoUtil.getSignalLevel(rssi);
         }
         case "MOBILE_RSSI":
            return NetworkInfoUtil.getMobileRssi(telephonyManager);
         case "NET_LOCAL_IP":
            return NetworkInfoUtil.getLocalIp();
         case "NET_PING":
            return NetworkInfoUtil.ping(domain).toString();
         case "NET_TYPE":
            return String.valueOf(NetworkInfoUtil.getNetworkType(info, telephonyManager));
         default:
            break;
      }

      // Unknown keys fall through the switch and yield an empty string rather than an error.
      return "";
   }

   public static final List getKeys() {
      return KEYS;
   }

   public static final void collect(Context context, String domain, List keys, ResultCollector collector) {
      ConnectivityManager manager = NetworkInfoUtil.getConnectivityManager(context);
      if (manager != null) {
         NetworkInfo info = NetworkInfoUtil.getActiveNetworkInfo(manager);
         TelephonyManager telephonyManager = NetworkInfoUtil.getTelephonyManager(context);
         WifiManager wifiManager = NetworkInfoUtil.getWifiManager(context);
         // Timing covers all requested checks: a run taking 12 ms is recorded as TIME_TOTAL "12
         // ms".
         long start = SystemClock.uptimeMillis();

         for (String key : (List<String>) keys) {
            collector.put(key, detectItem(key, domain, manager, info, telephonyManager, wifiManager));
         }

         collector.put("TIME_TOTAL", SystemClock.uptimeMillis() - start + " ms");
         return;
      }

      // Without a connectivity manager no checks run, and only NET_EXCEPTION is recorded, with
      // this message.
      collector.recordException(new NetworkUnavailableException("connectivity is unavailable"));
   }

   public static final Context getContext(NetDetector detector) {
      return detector.context;
   }

   public static final void clearRunning(NetDetector detector) {
      detector.running = false;
   }

   public final Map<String, String> detect(String domain, List<String> targetList) {
      ConnectivityManager manager = NetworkInfoUtil.getConnectivityManager(this.context);
      if (manager != null) {
         NetworkInfo info = NetworkInfoUtil.getActiveNetworkInfo(manager);
         TelephonyManager telephonyManager = NetworkInfoUtil.getTelephonyManager(this.context);
         WifiManager wifiManager = NetworkInfoUtil.getWifiManager(this.context);
         Map<String, String> map = new LinkedHashMap<>();

         // Results keep targetList order. A repeated key keeps its first position but takes the
         // later value.
         for (String key : targetList) {
            map.put(key, detectItem(key, domain, manager, info, telephonyManager, wifiManager));
         }

         return map;
      }

      // Unlike collect, a missing connectivity manager yields an empty map with no error entry.
      return MapUtil.emptyMap();
   }

   public final boolean start(final String domain, final List<String> targetList, final DetectListener listener) {
      // Unsynchronized fast path. The flag is checked again under the lock so two callers cannot
      // both claim a run.
      if (!this.running) {
         synchronized (this) {
            if (this.running) {
               return false;
            }

            this.running = true;
         }

         try {
            this.threadPool.execute(new Runnable() {
               public final void run() {
                  if ((Boolean) NetDetector.getCanStart(NetDetector.this).invoke()) {
                     Context context = NetDetector.getContext(NetDetector.this);
                     NetDetector.collect(context, domain, targetList, new ResultCollector(domain, listener));
                  }

                  // Cleared whether or not the gate allowed the run, so a refused sample does not
                  // block later calls.
                  NetDetector.clearRunning(NetDetector.this);
               }
            });
            return true;
         } catch (RejectedExecutionException e) {
            // The claim is released here because the rejected task will never run to clear it.
            this.running = false;
            return false;
         }
      }

      return false;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }
}

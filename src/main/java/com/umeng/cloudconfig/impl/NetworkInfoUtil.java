/*
 * Collects network readings for diagnostics. The three getters supply the Android managers.
 * getActiveNetworkInfo feeds getNetworkType, getCarrier and isRoaming, and the other readers query
 * interfaces, system properties and signal directly. Each reader catches permission errors and
 * turns them into its empty answer, so a missing permission yields blanks, not a thrown exception.
 * ping and trace run shell commands and return their output.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * The readings NetDetector takes: network state through the Android managers, ping and trace
 * through ShellExecutor. Each reading gives "" (or a sentinel) when it can't be taken.
 */
public final class NetworkInfoUtil {
   private NetworkInfoUtil() {
   }

   public static ConnectivityManager getConnectivityManager(Context context) {
      return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
   }

   public static TelephonyManager getTelephonyManager(Context context) {
      return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
   }

   public static WifiManager getWifiManager(Context context) {
      // Taken from the application context, so the manager never holds a shorter-lived context.
      return (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
   }

   public static NetworkInfo getActiveNetworkInfo(ConnectivityManager manager) {
      try {
         return manager.getActiveNetworkInfo();
      } catch (SecurityException e) {
         // A missing network-state permission gives null, which getNetworkType reads as "NONE".
         return null;
      }
   }

   /**
    * "NONE" without a connection, "WIFI", or the mobile generation ("2G" to "5G", else "MOBILE").
    */
   public static String getNetworkType(NetworkInfo info, TelephonyManager telephonyManager) {
      if (info == null || !info.isConnected()) {
         return "NONE";
      }
      if (info.getType() == ConnectivityManager.TYPE_WIFI) {
         return "WIFI";
      }
      int subtype = info.getSubtype();
      // An unknown subtype is asked of the telephony manager, which may refuse without phone-state
      // permission.
      if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN && telephonyManager != null) {
         try {
            subtype = telephonyManager.getDataNetworkType();
         } catch (SecurityException e) {
            // stays unknown
         }
      }
      // Unlisted subtypes, UMTS and HSPA among them, fall through to "3G". A subtype that is still
      // unknown gives "MOBILE", and IWLAN counts as "4G".
      switch (subtype) {
         case TelephonyManager.NETWORK_TYPE_GPRS:
         case TelephonyManager.NETWORK_TYPE_EDGE:
         case TelephonyManager.NETWORK_TYPE_CDMA:
         case TelephonyManager.NETWORK_TYPE_1xRTT:
         case TelephonyManager.NETWORK_TYPE_IDEN:
         case TelephonyManager.NETWORK_TYPE_GSM:
            return "2G";
         case TelephonyManager.NETWORK_TYPE_LTE:
         case TelephonyManager.NETWORK_TYPE_IWLAN:
            return "4G";
         case TelephonyManager.NETWORK_TYPE_NR:
            return "5G";
         case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return "MOBILE";
         default:
            return "3G";
      }
   }

   public static String getCarrier(NetworkInfo info, TelephonyManager telephonyManager) {
      if (telephonyManager == null) {
         return "";
      }
      // The name of the registered network operator; a missing telephony manager or a missing name
      // gives "".
      String name = telephonyManager.getNetworkOperatorName();
      return name == null ? "" : name;
   }

   public static boolean isRoaming(NetworkInfo info) {
      return info != null && info.isRoaming();
   }

   /**
    * The system proxy as "host:port", or "" when none is set.
    */
   public static String getProxy() {
      String host = System.getProperty("http.proxyHost");
      if (StringUtil.isBlank(host)) {
         return "";
      }
      // Example: host "proxy" with port "8080" gives "proxy:8080"; with no port set it gives
      // "proxy:".
      return host + ":" + System.getProperty("http.proxyPort", "");
   }

   /**
    * The active network's DNS servers, comma separated.
    */
   public static String getLocalDns(ConnectivityManager manager) {
      try {
         // No readable link properties, or a permission error, gives "".
         LinkProperties properties = manager.getLinkProperties(manager.getActiveNetwork());
         if (properties == null) {
            return "";
         }
         StringBuilder builder = new StringBuilder();
         for (InetAddress address : properties.getDnsServers()) {
            // Two servers give "first,second", with no leading or trailing comma.
            builder.append(builder.length() == 0 ? "" : ",").append(address.getHostAddress());
         }
         return builder.toString();
      } catch (SecurityException e) {
         return "";
      }
   }

   /**
    * The first address of an interface that is up and not loopback, or "".
    */
   public static String getLocalIp() {
      try {
         // Interfaces are visited in the order the system lists them, skipping those that are down
         // or loopback.
         for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isUp() || networkInterface.isLoopback()) {
               continue;
            }
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
               // Link-local addresses such as fe80:: or 169.254.x.x are skipped too, so the first
               // routable address wins, whether IPv4 or IPv6.
               if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                  return address.getHostAddress();
               }
            }
         }
      } catch (Exception e) {
         // no readable interface
      }
      return "";
   }

   /**
    * The connected Wi-Fi's RSSI in dBm, or -127 when there is none.
    */
   public static int getWifiRssi(WifiManager wifiManager) {
      WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
      // Without a Wi-Fi manager or a connection the answer is -127.
      return info == null ? -127 : info.getRssi();
   }

   /**
    * The signal level from 0 to 4 of an RSSI.
    */
   public static int getSignalLevel(int rssi) {
      // Five levels: -127 gives 0, and a strong signal gives 4.
      return WifiManager.calculateSignalLevel(rssi, 5);
   }

   /**
    * The first cell's "dbm#level", or "" when no signal is known.
    */
   public static String getMobileRssi(TelephonyManager telephonyManager) {
      try {
         // A missing telephony manager or a null strength gives "".
         SignalStrength strength = telephonyManager == null ? null : telephonyManager.getSignalStrength();
         List<CellSignalStrength> cells = strength == null ? null : strength.getCellSignalStrengths();
         if (cells == null || cells.isEmpty()) {
            return "";
         }
         // Only the first cell counts; a cell at -95 dBm with level 2 gives "-95#2".
         return cells.get(0).getDbm() + "#" + cells.get(0).getLevel();
      } catch (SecurityException e) {
         return "";
      }
   }

   public static CommandResult ping(String domain) {
      // Sends three packets and limits the whole run to 5 seconds; the result is whatever
      // ShellExecutor collects.
      return ShellExecutor.run("ping -c 3 -w 5 " + domain);
   }

   public static String trace(String domain) {
      // Allows at most 16 hops and waits 1 second per probe; the result is the command result's
      // text.
      return ShellExecutor.run("traceroute -m 16 -w 1 " + domain).toString();
   }
}

/*
 * Registers the cloudconfig module with the crash agent as soon as an instance is built, reporting
 * its version and claiming crashes through the filter below. The shared instance sits in a
 * volatile static field that callers set and read explicitly. Nothing here creates it, so
 * getInstance returns null until setInstance is called.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;

public final class CrashReporter {
   public static final Companion Companion = new Companion((byte) 0);
   private static volatile CrashReporter instance;
   private final Context context;
   private final String version;

   private CrashReporter(Context context, String version) {
      this.context = context;
      this.version = version;
      CrashAgent.getInstance(this.context, 20246L)
         .setModuleInfo(
            new CrashModuleInfo() {
               public final String getModuleVersion() {
                  return CrashReporter.this.getVersion();
               }

               public final KvProperties getKvProperties() {
                  // No extra key-value properties are attached to reports.
                  return null;
               }

               // Matches crashes that have a cloudconfig class on their stack
               public final boolean filter(Thread thread, Throwable it) {
                  // A null throwable is never claimed. Otherwise frames are scanned from the top,
                  // and the first match ends the scan.
                  if (it != null) {
                     StackTraceElement[] stackTrace = it.getStackTrace();
                     int i = 0;

                     for(int length = stackTrace.length; i < length; ++i) {
                        StackTraceElement stack = stackTrace[i];
                        String className = stack.getClassName();
                        if (StringUtil.contains(className, "cloudconfig")) {
                           return true;
                        }
                     }
                  }

                  return false;
               }
            }
         );
   }

   /**
    * The byte parameter is ignored; this only delegates to the private constructor.
    */
   public CrashReporter(Context context, String version, byte marker) {
      this(context, version);
   }

   public static final void setInstance(CrashReporter reporter) {
      CrashReporter.instance = reporter;
   }

   public static final CrashReporter getInstance() {
      return CrashReporter.instance;
   }

   public final String getVersion() {
      return this.version;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }
}

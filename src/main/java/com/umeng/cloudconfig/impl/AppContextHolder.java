/*
 * Keeps one process-wide application context. Only the first init call stores it, and getContext
 * returns null until then.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;

public final class AppContextHolder {
   private static Context context;

   public static Context getContext() {
      return context;
   }

   public static void init(Context ctx) {
      if (context != null) {
         return;
      }

      context = ctx.getApplicationContext();
   }
}

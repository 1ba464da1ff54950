// Stand-in for the crash SDK's agent: one agent per app id that keeps the module info it is given.
package com.umeng.cloudconfig.impl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class CrashAgent {
   private static final Map<Long, CrashAgent> AGENTS = new HashMap<>();
   private volatile CrashModuleInfo moduleInfo;

   public static synchronized CrashAgent getInstance(Context context, long appId) {
      CrashAgent agent = AGENTS.get(appId);
      if (agent == null) {
         agent = new CrashAgent();
         AGENTS.put(appId, agent);
      }
      return agent;
   }

   public void setModuleInfo(CrashModuleInfo moduleInfo) {
      this.moduleInfo = moduleInfo;
   }

   public CrashModuleInfo getModuleInfo() {
      return moduleInfo;
   }
}

// Stand-in for the crash SDK's module description: version, extra properties and the filter that
// tells which crashes belong to the module.
package com.umeng.cloudconfig.impl;

public abstract class CrashModuleInfo {
   public abstract String getModuleVersion();

   public abstract KvProperties getKvProperties();

   public abstract boolean filter(Thread thread, Throwable throwable);
}

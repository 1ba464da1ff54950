// Stand-in for the crash SDK's key-value properties attached to a crash report.
package com.umeng.cloudconfig.impl;

public class KvProperties {
}

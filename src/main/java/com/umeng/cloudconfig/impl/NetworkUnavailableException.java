/*
 * Thrown type created by collect when no connectivity manager exists; its message becomes the
 * NET_EXCEPTION value.
 */
package com.umeng.cloudconfig.impl;

import java.io.IOException;

public final class NetworkUnavailableException extends IOException {
   public NetworkUnavailableException(String msg) {
      super(msg);
   }
}

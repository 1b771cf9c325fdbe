/*
 * Declares one permission name string as a constant, reachable as Manifest.permission.framework.
 */
package com.caldanor.gsp.imp.framework;

public final class Manifest {
  public static final class permission {
    public static final String framework="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.caldanor.gsp.imp.framework";
  }
}

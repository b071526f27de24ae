/*
 * Holds one public integer constant, _all, fixed at zero.
 */
package org.ralneno.wifihelper;

public class BR {
  /**
   * A compile-time constant, so callers that read it get the value inlined and must be recompiled
   * if it changes.
   */
  public static final int _all = 0;
}

/*
 * Binding id table containing only the reserved _all entry, 0.
 */
package com.welsanex.SmartEcg;

public class BR {
  public static final int _all = 0;
}

/*
 * Exposes one public constant, _all, fixed at zero, for other code.
 */
package com.db;

public class BR {
  public static final int _all = 0;
}

/*
 * Binding id table holding only the reserved _all id, 0.
 */
package com.garvolin.json.convertor;

public class BR {
  public static final int _all = 0;
}

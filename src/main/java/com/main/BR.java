/*
 * Declares the only binding id, zero, which the app's binding mapper names "_all".
 */
package com.main;

/**
 * br
 */
public class BR {
  public static final int _all = 0;
}

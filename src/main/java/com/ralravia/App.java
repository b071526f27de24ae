/*
 * Holds one shared EcgStorageInterface reference, null until assigned.
 */
package com.ralravia;

/**
 * Shared variables
 */
public class App {
    public static EcgStorageInterface ecgStorage = null;
}

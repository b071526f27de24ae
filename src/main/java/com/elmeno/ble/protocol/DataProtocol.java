/*
 * Empty marker interface; GenericDataProtocol implements it but adds only static methods.
 */
package com.elmeno.ble.protocol;

public interface DataProtocol {

}

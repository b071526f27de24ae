package com.dallatec.print.thermal;

/**
 * Service form of the print-frame sender. PrintManager keeps a field of this type but sends
 * through SmartEcgDataSendThread, so nothing starts this service.
 */
public class SmartEcgDataSendIntentService {
}

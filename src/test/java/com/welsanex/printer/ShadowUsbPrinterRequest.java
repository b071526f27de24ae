package com.welsanex.printer;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbRequest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * The USB printer's side of bulk OUT requests: Robolectric's UsbRequest shadow serves only IN
 * requests, so this one takes what a request to an OUT endpoint carries as the data the printer
 * received. With unplugged set no request can be set up any more.
 */
@Implements(UsbRequest.class)
public class ShadowUsbPrinterRequest extends ShadowUsbRequest {
    /**
     * This is static so a test can read what any request carried. It outlives each test, so setUp
     * must reset it. Writes are synchronized because requests may run off the test thread.
     */
    public static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public static volatile boolean unplugged;

    private UsbEndpoint endpoint;

    @Implementation
    @Override
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        // Refusing to set up a request is how an unplugged printer fails its transfer; no byte
        // reaches received afterwards.
        if (unplugged) {
            return false;
        }
        this.endpoint = endpoint;
        return super.initialize(connection, endpoint);
    }

    @Implementation
    @Override
    protected boolean queue(ByteBuffer buffer, int length) {
        if (endpoint.getDirection() != UsbConstants.USB_DIR_OUT) {
            return super.queue(buffer, length);
        }
        byte[] data = new byte[length];
        // Takes length bytes from the buffer's position. It returns true without calling the
        // superclass, so OUT data never goes through the shadow's IN handling.
        buffer.get(data);
        synchronized (received) {
            received.write(data, 0, length);
        }
        return true;
    }
}

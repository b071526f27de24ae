package com.welsanex.printer;

public final class R {
    private R() {
    }
}

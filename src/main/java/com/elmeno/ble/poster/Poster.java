/*
 * Package-private contract to enqueue non-null runnables and clear them.
 */
package com.elmeno.ble.poster;

import android.support.annotation.NonNull;

interface Poster {

    void enqueue(@NonNull Runnable runnable);

    void clear();
}

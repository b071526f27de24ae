/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package com.lib.common.binding.command;

public interface BindingAction {
    void call();
}

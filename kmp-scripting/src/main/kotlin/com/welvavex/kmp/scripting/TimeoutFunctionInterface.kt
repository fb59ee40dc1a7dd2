package com.welvavex.kmp.scripting

import org.graalvm.polyglot.HostAccess
import org.graalvm.polyglot.Value

/**
 * Interface for scheduling a delayed callback from JavaScript to Kotlin.
 *
 * This is a functional interface that provides basic timeout scheduling functionality
 * similar to JavaScript's `setTimeout()` function.
 */
public fun interface TimeoutFunctionInterface {
    /**
     * Schedules a delayed execution of the provided JavaScript function callback.
     * @param fn - A JavaScript function value to be executed after the delay
     * @param delay - The delay to wait before executing the callback
     */
    @HostAccess.Export
    public fun setTimeout(fn: Value, delay: Long)
}

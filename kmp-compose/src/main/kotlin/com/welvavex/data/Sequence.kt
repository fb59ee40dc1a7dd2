package com.welvavex.data

import java.util.concurrent.atomic.AtomicLong

/**
 * Ids for records made on this device before the server gives them one: rising, unique in the process, and
 * above every earlier run's (they start from the clock in milliseconds).
 */
object Sequence {
    private val last = AtomicLong(0)

    @JvmName("takeNextVal")
    fun getNextVal(): Long = last.updateAndGet { previous -> maxOf(previous + 1, System.currentTimeMillis()) }

    val nextVal: Long get() = getNextVal()

    val nextValStr: String get() = getNextVal().toString()
}

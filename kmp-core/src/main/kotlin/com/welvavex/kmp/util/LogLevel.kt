package com.welvavex.kmp.util

/**
 * The order of intCode is the severity order, and filtering compares these codes.
 */
enum class LogLevel(val intCode: Int) {
    DEBUG(0),
    INFO(1),
    WARN(2),
    ERROR(3);

    companion object {
        /** A code that no level has throws NoSuchElementException. */
        fun fromIntCode(intCode: Int): LogLevel = entries.first { it.intCode == intCode }
    }
}

/*
 * Three severity levels, declared so that ordinal and compareTo rise from INFO to ERROR.
 */
package com.welvavex.kmp.scripting

public enum class ValidationLevel {
    INFO,
    WARNING,
    ERROR
}

/*
 * Helpers for type-checked wrapping of suspend lookups, ASCII-only file names, and rounding and
 * dollar formatting of Double values.
 */
package com.welvavex.kmp.util

import kotlin.math.roundToInt
import kotlin.math.roundToLong
import unnamed.toString

inline fun <reified T>createFunWithCast(noinline func: suspend (String) -> Any?): suspend (String) -> T?  {
    return { val result = func.invoke(it);
        // A non-null result of the wrong type is logged and returned as null.
        result as? T ?: if (result != null) {

            errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
            null
        } else {
            null
        }
    }
}

fun sanitizeFileName(value: String) = value.replace("[^\\x00-\\x7F]".toRegex(), " ")

fun Double.roundToDecimals(decimals: Int = 2): Double {
    if (this == 0.0) {
        return 0.0
    }
    var decPlace = 1
    repeat(decimals) {
        decPlace *= 10
    }
    val roundedValue = (this * decPlace).roundToLong()
    // For 3.14159 with 2 decimals: 314 / 100 = 3 by Long division, then the remainder 14 / 100.0
    // adds 0.14, giving 3.14.
    return roundedValue / decPlace + (roundedValue % decPlace).toDouble() / decPlace
}

fun Double.formatCurrency(): String {
    if (this == 0.0) {
        return "$0.00"
    }

    return "$${this.toString(2, 2)}"
}

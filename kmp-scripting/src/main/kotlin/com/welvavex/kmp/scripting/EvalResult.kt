/*
 * Holds script output or error text, and success means only that no error was set.
 */
package com.welvavex.kmp.scripting

class EvalResult(val result: String? = null, val error: String? = null) {
    val isSuccess: Boolean
        get() = error == null
}

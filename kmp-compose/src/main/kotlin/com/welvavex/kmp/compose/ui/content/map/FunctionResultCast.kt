/*
 * Wraps a suspending String-to-Any? function so that callers get back either a DomainItemResult or
 * null.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

class FunctionResultCast( private val func:  suspend (String) -> Any?){
    suspend operator fun invoke(param: String): DomainItemResult? {
        val result = func(param)
        return when (result) {
            is DomainItemResult -> result
            null -> null
            else -> {
                errorLog(message = "Unexpected type returned from function: ${result::class.simpleName} $func")
                null
            }
        }
    }
}

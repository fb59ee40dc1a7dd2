/*
 * Runs a suspending call and narrows its untyped result to DomainItemResult, logging and returning
 * null for any other type.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

internal suspend fun castDomainItemResult(func: suspend (String) -> Any?, param: String): DomainItemResult? {
    val result = func(param)
    return if (result == null || result is DomainItemResult) {
        // The result can be of the expected type or null
        result as DomainItemResult?
    } else {
        // A mismatched type is logged and then treated like no result.
        errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
        null
    }
}

/*
 * Calls a function that returns an untyped result and narrows that result to DomainItemResult.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.util.errorLog

suspend fun onUiEvent4DomainItemResultCast(
    func: suspend (String) -> Any?,
    param: String
): DomainItemResult? {
    val result = func(param)
    // Null stays null; any other type is logged with its class name and also yields null.
    return if (result == null || result is DomainItemResult) {
        result as DomainItemResult?
    } else {
        errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
        null
    }
}

package com.welvavex.kmp.compose.ui.trimbleconnect

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

/**
 * Calls [func] with [parameter] and returns its result as a [DomainItemResult].
 *
 * A result of any other type is logged as an error and replaced by null.
 */
internal suspend fun castDomainItemResult(
    parameter: String,
    func: suspend (String) -> Any?
): DomainItemResult? {
    val result = func(parameter)
    // The nullable type check also matches null, so a null result is returned without logging.
    if (result is DomainItemResult?) {
        return result
    } else {
        // Only non-null values of another type reach this branch, so result::class is safe to read
        // here.
        errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
        return null
    }
}

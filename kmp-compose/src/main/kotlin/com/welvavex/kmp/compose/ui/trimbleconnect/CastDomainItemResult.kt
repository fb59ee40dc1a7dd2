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
    val any = func(parameter)
    // The nullable type check also matches null, so a null result is returned without logging.
    if (any is DomainItemResult?) {
        return any
    } else {
        // Only non-null values of another type reach this branch, so any::class is safe to read
        // here.
        errorLog("Unexpected type returned from function: ${any::class.simpleName} $func")
        return null
    }
}

/*
 * Calls func with the classification id and returns the result as a DomainItemResult. If func
 * returns null or any other type, it returns null; another type is also logged.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

internal suspend fun invokeFunWithCast(
    func: suspend ( String) -> Any?,
    classificationId: String
): DomainItemResult? {
    val result = func(classificationId)

    return if (result == null || result is DomainItemResult) {
        result as? DomainItemResult
    } else {
        errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
        null
    }
}

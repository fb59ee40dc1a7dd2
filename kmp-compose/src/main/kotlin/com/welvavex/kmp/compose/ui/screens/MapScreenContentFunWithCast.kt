package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

@Suppress("UNCHECKED_CAST")
private class MapScreenContentFunWithCast(
    val func: suspend (String) -> Any?
) {
    // Helper function to cast the result of the function to DomainItemResult. If the result is not a DomainItemResult, it will be logged and ignored.
    suspend operator fun invoke(param: String): DomainItemResult? {
        val result = func.invoke(param)
        // A null result also matches DomainItemResult?, so null is returned without logging.
        return if (result is DomainItemResult?) {
            result
        } else {
            // Only non-null results reach here, so the !! cannot throw.
            errorLog("Unexpected type returned from function: ${result!!::class.simpleName} $func")
            null
        }
    }
}

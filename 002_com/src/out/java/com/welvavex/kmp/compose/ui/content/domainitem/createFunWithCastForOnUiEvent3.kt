package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.util.errorLog

// Passes null or a DomainItemResult through; any other result type is logged and dropped.
suspend fun createFunWithCastForOnUiEvent3(param: String, func: suspend (String) -> Any?): DomainItemResult? {
    val result = func(param)
    return if (result == null || result is DomainItemResult) {
        // This cast cannot fail, because the branch only admits null or a DomainItemResult.
        result as DomainItemResult?
    } else {
        errorLog("Unexpected type returned from function: ${result::class.simpleName} $func")
        null
    }
}

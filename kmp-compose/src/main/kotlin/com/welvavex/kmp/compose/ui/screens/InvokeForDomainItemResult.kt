package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog

/**
 * Returns null both when the function returns null and when it returns a non-DomainItemResult;
 * only the second case is logged.
 */
private suspend fun InvokeForDomainItemResult(
    barcodeFieldColumnName: String?,
    invokeForDomainItemResultFunction: suspend (barcodeFieldColumnName: String?) -> Any?
): DomainItemResult? {
    // Invoke the function and get its raw result
    val rawResult = invokeForDomainItemResultFunction.invoke(barcodeFieldColumnName)

    // Perform a safe cast. This will return null if the type doesn't match.
    val typedResult = rawResult as? DomainItemResult

    // Check if the cast failed (i.e., the function returned the wrong type)
    if (rawResult != null && typedResult == null) {
        errorLog("Unexpected type returned from function: ${rawResult::class.simpleName} $invokeForDomainItemResultFunction")
        return null
    }

    return typedResult
}

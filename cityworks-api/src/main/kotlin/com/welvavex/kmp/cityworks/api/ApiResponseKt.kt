/*
 * Builds one newline-joined display string from a response's messages.
 */
@file:JvmName("ApiResponseKt")

package com.welvavex.kmp.cityworks.api

fun getErrorOrWarningMessages(result: BaseApiResponse): String? {
    var errorMessage = result.errorMessages?.map { it.displayText }?.joinToString("\n")
    // Falls back to warnings when errors are null or empty.
    if (errorMessage.isNullOrEmpty()) {
        errorMessage = result.warningMessages?.map { it.displayText }?.joinToString("\n")
    }
    return errorMessage
}

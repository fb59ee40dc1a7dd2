/*
 * The outcome of a validation: either valid, or invalid with a message.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

sealed class ValidationResult {
    data object Valid : ValidationResult()
    data class Invalid(val errorMessage: String) : ValidationResult()
}

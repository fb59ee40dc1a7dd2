/*
 * A validation outcome: Valid, or Invalid with optional error and warning messages that both
 * default to null.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

sealed class ValidationResult {
    data object Valid: ValidationResult()
    data class Invalid(
        val errorMessage: String? = null,
        val warningMessage: String? = null
    ): ValidationResult()
}

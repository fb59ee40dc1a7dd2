/*
 * Tracks a success or failure state; once error or applyResult marks it failed, nothing here sets
 * ok back to true.
 */
package com.welvavex.kmp.core

abstract class BaseResult {
    var ok: Boolean = true
        private set
    var errorCode: String = ""
        private set
    var errorMessage: String = ""
        private set

    fun applyResult(result: BaseResult) {
        // A successful result leaves this one's state unchanged.
        if (!result.ok) {
            error(errorCode = result.errorCode, errorMessage = result.errorMessage)
        }
    }

    fun error(errorCode: String, errorMessage: String = "") {
        this.ok = false
        this.errorCode = if (errorCode.isBlank()) "UNKNOWN" else errorCode
        // A blank message keeps any earlier message, so repeated failures keep the last non-blank
        // text.
        this.errorMessage = if (errorMessage.isBlank()) this.errorMessage else errorMessage
    }
}

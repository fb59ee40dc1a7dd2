/*
 * Lists execution events, each paired with its lowercase string value.
 */
package com.welvavex.kmp.cityworks.api.models.fieldvalidation

enum class FieldValidationExecutionEvent(val value: String) {
    Cancel(value = "cancel"),
    Close(value = "close"),
    Update(value = "update"),
}

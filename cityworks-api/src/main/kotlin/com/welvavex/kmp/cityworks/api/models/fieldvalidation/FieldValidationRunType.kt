/*
 * Lists validation run types, each paired with its integer code.
 */
package com.welvavex.kmp.cityworks.api.models.fieldvalidation

enum class FieldValidationRunType(val value: Int) {
    Always(1),
    Predicate(2),
}

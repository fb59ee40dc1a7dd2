/*
 * Pairs one validation message with its severity level; as a data class, equality compares both
 * fields.
 */
package com.welvavex.kmp.scripting

data class ValidationInfo(
    val level: ValidationLevel,
    val message: String
)

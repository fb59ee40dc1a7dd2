/*
 * Tracks which picker dialog is open and which range end it edits; a null dateType means none is
 * chosen.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

data class DateTimePickerState(
    val showDatePicker: Boolean = false,
    val showTimePicker: Boolean = false,
    val dateType: DATETYPE? = null
)

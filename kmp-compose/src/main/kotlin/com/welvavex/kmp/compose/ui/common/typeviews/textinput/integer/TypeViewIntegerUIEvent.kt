package com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer

/**
 * Every event carries the columnName of its field, so one collector can serve several fields and
 * route by column. OnValueChangedEvent holds the raw text as typed; it is not parsed into a Long
 * here.
 */
sealed class TypeViewIntegerUIEvent {
    /**
     * Represents an event triggered when the value of the field changes.
     *
     * @property columnName The name of the column associated with the field.
     * @property newValue The new text of the field.
     */
    class OnValueChangedEvent(val columnName: String, val newValue: String) : TypeViewIntegerUIEvent()

    /**
     * Represents an event triggered when the field gains or loses focus.
     *
     * @property columnName The name of the column associated with the field.
     * @property hasFocus Whether the field now has focus.
     */
    class OnFocusChangedEvent(val columnName: String,  val hasFocus: Boolean) : TypeViewIntegerUIEvent()

     /**
     * Represents an event triggered when the user presses Add Attachment button.
     *
     * @property columnName The name of the column associated with the field.
     */
    class OnFieldTypePhotoIconClickEvent(val columnName: String) : TypeViewIntegerUIEvent()

    /**
     * Represents an event triggered when the user presses view attachments button.
     *
     * @property columnName The name of the column associated with the field.
     */
    class OnFieldTypePhotoPresentIconClickEvent(val columnName: String) : TypeViewIntegerUIEvent()

    /**
     * Represents an event triggered when the user presses calculate & fill button
     *
     * @property columnName The name of the column associated with the field.
     */
    class OnCalculateAndFillButtonClickEvent(val columnName: String) : TypeViewIntegerUIEvent()
}

/*
 * Events a rich-text field emits, each keyed by column name: new text, focus change, or a
 * calculate-and-fill button click.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext

sealed class TypeViewRichTextUIEvent {
    class OnValueChangedEvent(val columnName: String, val newValue:String) : TypeViewRichTextUIEvent()
    class OnFocusChangedEvent(val columnName: String, val hasFocus: Boolean) : TypeViewRichTextUIEvent()
    class OnCalculateAndFillButtonClickEvent(val columnName: String) : TypeViewRichTextUIEvent()
}

/*
 * Events a string attribute view reports; each carries its attribute's columnName so a handler can
 * tell fields apart.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.string

/**
 * Sealed, so a when over all five events needs no else branch.
 */
internal sealed class TypeViewStringUIEvent {
    class OnFocusChangedEvent(val columnName: String, val hasFocus: Boolean) :
        TypeViewStringUIEvent()

    class OnValueChangedEvent(
        val columnName: String,
        val newValue: String,
    ) : TypeViewStringUIEvent()

    class OnFieldTypePhotoIconClickEvent(val columnName: String) : TypeViewStringUIEvent()

    class OnFieldTypePhotoPresentIconClickEvent(val columnName: String) : TypeViewStringUIEvent()

    class OnCalculateAndFillButtonClickEvent(val columnName: String) : TypeViewStringUIEvent()

}

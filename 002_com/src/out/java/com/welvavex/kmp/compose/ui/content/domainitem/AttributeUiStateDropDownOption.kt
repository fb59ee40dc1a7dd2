/*
 * Holds one dropdown choice: a stored value and its displayed text.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

data class AttributeUiStateDropDownOption(
    val value: Any?,
    val displayText: String
)

/*
 * Holds one dropdown choice: a nullable value of any type, with display text.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.ValuesJson

/**
 * Only value and displayText are required; additionalDisplayText defaults to null.
 */
data class AttributeUiStateDropDownOption(
    val value: Any?,
    val displayText: String,
    val additionalDisplayText: ValuesJson? = null,
)

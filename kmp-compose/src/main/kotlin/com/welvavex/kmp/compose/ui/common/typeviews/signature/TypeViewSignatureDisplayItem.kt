/*
 * Immutable display state for a signature field, built on BaseTypeDisplayItem and overriding its
 * shared flags, label and error texts.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * Every property has a default, so a caller can set only the fields it has; both lists default to
 * null, not to an empty list.
 */
data class TypeViewSignatureDisplayItem(
    val timeStampValue: String = "",
    val value: String = "",
    val signatureLabelList: List<String>? = null,
    val signatureAttachments: List<SignatureAttachmentDisplayItem>? = null,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attributeColumnName: String = ""
) : BaseTypeDisplayItem()

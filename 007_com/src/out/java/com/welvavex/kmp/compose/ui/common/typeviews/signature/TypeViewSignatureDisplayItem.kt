/*
 * Holds the display state of a signature field as an immutable data class extending
 * BaseTypeDisplayItem. Every property has a default, so callers set only the fields they need.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

/**
 * The two lists default to null rather than empty, so "not supplied" stays distinct from "no
 * entries". Use copy() to get a changed state.
 */
data class TypeViewSignatureDisplayItem(
    val timeStampValue: String = "",
    val value: String = "",
    val signatureLabelList: List<String>? = null,
    val signatureAttachments: List<SignatureAttachmentDisplayItem>? = null,
    val mandatory: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attributeColumnName: String = ""
) : BaseTypeDisplayItem()

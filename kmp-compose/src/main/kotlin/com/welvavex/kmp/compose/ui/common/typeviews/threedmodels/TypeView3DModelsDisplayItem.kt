/*
 * Holds display data for a 3D-model attribute view; every field has a default, so
 * TypeView3DModelsDisplayItem() describes an empty, editable field.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.threedmodels

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails

/**
 * A null modelObjectDetails means no model is set; it and isCreate are the only fields not
 * overriding BaseTypeDisplayItem.
 */
data class TypeView3DModelsDisplayItem(
    val modelObjectDetails: ModelObjectDetails? = null,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attributeColumnName: String = "",
    val isCreate: Boolean = false,
) : BaseTypeDisplayItem()

package com.welvavex.kmp.compose.ui.common.typeviews.threedmodels

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails

/**
 * **TypeView3DModelsDisplayItem** is a data class extending [BaseTypeDisplayItem].
 * It represents the ui state of an attribute with 3D models data type.
 *
 * @param modelObjectDetails Used to get the differents data necessary for a view of a 3D model,
 * @param isReadOnlyView (used from interface)
 * @param label (used from interface)
 * @param instructions (used from interface)
 * @param showFillButton (used from interface)
 * @param showError (used from interface)
 * @param errorText (used from interface)
 * @param canAddAttachments (used from interface)
 * @param attributeColumnName (used from interface)
 * @param isCreate to know if it is in creation or if it is a View/Edit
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
    val isCreate: Boolean = false
): BaseTypeDisplayItem()

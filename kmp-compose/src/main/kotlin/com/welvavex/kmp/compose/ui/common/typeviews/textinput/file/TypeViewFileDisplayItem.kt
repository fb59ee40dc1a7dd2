/*
 * Display data for a file-type field, including the overrides that BaseTypeDisplayItem declares.
 * fileInfo holds the raw stored text, and valueDisplayText derives the visible text from it on
 * each read.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem

data class TypeViewFileDisplayItem(
        val fileInfo: String? = null,
        val mandatory: Boolean = false,

        // base-class overrides
        override val isReadOnlyView: Boolean = false,
        override val label: String = "",
        override val instructions: String? = null,
        override val showFillButton: Boolean = false,
        override val showError: Boolean = false,
        override val showLabelInCard: Boolean = false,
        override val errorText: String = "",
        override val canAddAttachments: Boolean = false,
        override val attachmentCount: Int = 0,
        override val attributeColumnName: String = ""
) : BaseTypeDisplayItem() {
    /**
     * Shows the text after the last "|": "a|b|report.pdf" gives "report.pdf", text without "|" is
     * shown whole, and a null fileInfo gives "".
     */
    override val valueDisplayText: String
        get() = fileInfo?.split("|")?.lastOrNull().orEmpty()
}

/*
 * Builds AttributeUiState fixtures for the case-task checklist view. Each checklist item is a map
 * keyed by column name that holds four attributes: id, description, status and text. A list of
 * those maps becomes the value of one checklist attribute. Complete items carry the pass status id
 * and incomplete items a null status, which is the test the view model uses to count an item as
 * completed. Item ids come from one counter shared by every call on this object, so the order in
 * which items are created decides their ids.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.runtime.internal.StabilityInferred
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiStateDropDownOption
import com.welvavex.kmp.util.StringUtils
import kotlinx.collections.immutable.toPersistentList

@StabilityInferred(parameters = 0)
object TypeViewCaseTaskChecklistTestData {
    /**
     * The STATUS_ID constants are the dropdown option keys stored as the corr_status_id value,
     * while STATUS_PASS and STATUS_FAIL are their display labels.
     */
    const val STATUS_ID_PASS = "1"
    const val STATUS_ID_FAIL = "2"
    const val STATUS_FAIL = "FAIL"
    const val STATUS_PASS = "Pass"

    /**
     * Private and never reset here, so ids keep rising across every item built in the same
     * process.
     */
    private var lastSequentialId: Int = 0

    /**
     * Wraps the list of item maps as the value of the checklist column, using the checklist field
     * type.
     */
    fun createChecklistAttribute(value: List<Map<String, AttributeUiState>>): AttributeUiState =
        createAttributeUiState(
            columnName = "cw_checklist_json",
            fieldType = FieldType.FieldTypeCaseTaskChecklist,
            value = value,
        )

    /**
     * Status id "1" gives a non-null corr_status_id, so the view model counts this item as
     * completed.
     */
    fun createCompleteChecklistItem(corrDesc: String = "", corrText: String = ""): Map<String, AttributeUiState> =
        createChecklistItem(corrDesc, STATUS_ID_PASS, corrText)

    /**
     * Leaves corr_status_id null, so the item counts toward the total but not toward completed.
     */
    fun createIncompleteChecklistItem(corrDesc: String = "", corrText: String = ""): Map<String, AttributeUiState> =
        createChecklistItem(corrDesc, corrText = corrText)

    /**
     * aliasName is always empty, and the dropdown list is turned into a persistent list before it
     * is stored.
     */
    private fun createAttributeUiState(
        columnName: String,
        dropDownItems: List<AttributeUiStateDropDownOption> = arrayListOf(),
        fieldType: FieldType = FieldType.FieldTypeString,
        showDropDownItemsInline: Boolean = false,
        value: Any? = null,
        visible: Boolean = true
    ): AttributeUiState {
        return AttributeUiState(
            columnName = columnName,
            fieldType = fieldType,
            aliasName = "",
            dropDownItems = dropDownItems.toPersistentList(),
            showDropDownItemsInline = showDropDownItemsInline,
            value = value,
            visible = visible
        )
    }

    /**
     * Keys of the returned map are the attributes' own column names, so lookups such as
     * "corr_status_id" find them.
     */
    private fun createChecklistItem(
        corrDesc: String = "",
        corrStatusId: String? = null,
        corrText: String = "",
    ): Map<String, AttributeUiState> {
        // The view model keys items by this hidden id, so each item needs a distinct value.
        val caCorrectionsIdAttribute = createAttributeUiState(
            columnName = "ca_corrections_id",
            value = nextSequentialIdAsString(),
            visible = false
        )
        val caCorrectionDescriptionAttribute = createAttributeUiState(
            columnName = "corr_desc",
            value = corrDesc,
            visible = false
        )
        // The only visible attribute: an inline coded-value dropdown offering pass and fail.
        val caCorrectionStatusAttribute = createAttributeUiState(
            columnName = "corr_status_id",
            dropDownItems = arrayListOf(
                AttributeUiStateDropDownOption(STATUS_ID_PASS, STATUS_PASS),
                AttributeUiStateDropDownOption(STATUS_ID_FAIL, STATUS_FAIL),
            ),
            fieldType = FieldType.CODED_VALUE,
            showDropDownItemsInline = true,
            value = corrStatusId
        )
        val caCorrectionTextAttribute = createAttributeUiState(
            columnName = "corr_text",
            value = corrText,
            visible = false
        )

        return mapOf(
            caCorrectionsIdAttribute.columnName to caCorrectionsIdAttribute,
            caCorrectionDescriptionAttribute.columnName to caCorrectionDescriptionAttribute,
            caCorrectionStatusAttribute.columnName to caCorrectionStatusAttribute,
            caCorrectionTextAttribute.columnName to caCorrectionTextAttribute,
        )
    }

    /**
     * Post-increment hands 0 to the first item, then 1, and so on, before StringUtils turns the
     * number into text.
     */
    private fun nextSequentialIdAsString(): String {
        return StringUtils.getStringOrDefault(lastSequentialId++)
    }
}

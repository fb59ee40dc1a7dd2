/*
 * Builds AttributeUiState fixtures for case task checklist tests: a checklist attribute whose
 * value is a list of items, each item a map of four attributes keyed by their column names. Every
 * attribute built here and every item's correction id draw from one shared counter, so ids stay
 * distinct for the life of the process rather than per test. Complete items carry the pass status
 * id in corr_status_id and incomplete ones carry null, which is the field the checklist view model
 * checks when counting completed items.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiStateDropDownOption
import com.welvavex.kmp.util.StringUtils
import kotlinx.collections.immutable.toPersistentList

object TypeViewCaseTaskChecklistTestData {
    /**
     * Shared by all callers and never reset, so later tests see higher ids than earlier ones.
     */
    private var lastSequentialId = 0

    const val STATUS_ID_PASS = "1"
    const val STATUS_ID_FAIL = "2"
    const val STATUS_PASS = "Pass"
    const val STATUS_FAIL = "FAIL"

    fun createChecklistAttribute(value: List<Map<String, AttributeUiState>>) = createAttributeUiState(
        columnName = "cw_checklist_json",
        config = AttributeDefinitionData.Config(
            isCaseTaskChecklist = true
        ),
        fieldType = FieldType.FieldTypeCaseTaskChecklist,
        value = value
    )

    /**
     * Completeness here means only that corr_status_id holds a value; the pass id is used, never
     * the fail id.
     */
    fun createCompleteChecklistItem(corrDesc: String = "", corrText: String = "") =
        createChecklistItem(corrDesc, STATUS_ID_PASS, corrText)

    fun createIncompleteChecklistItem(corrDesc: String = "", corrText: String = "") =
        createChecklistItem(corrDesc, null, corrText)

    private fun createAttributeUiState(
        columnName: String,
        config: AttributeDefinitionData.Config? = null,
        dropDownItems: List<AttributeUiStateDropDownOption> = listOf(),
        editable: Boolean = true,
        fieldType: FieldType = FieldType.FieldTypeString,
        showDropDownItemsInline: Boolean = false,
        value: Any? = null,
        visible: Boolean = true,
    ) = AttributeUiState(
        fieldType,
        columnName,
        "",
        config = config,
        dropDownItems = dropDownItems.toPersistentList(),
        editable = editable,
        showDropDownItemsInline = showDropDownItemsInline,
        uniqueId = nextSequentialIdAsString(), // generate unique id
        value = value,
        visible = visible
    )

    /**
     * Each item consumes five counter values: one for its correction id and one uniqueId for each
     * of its four attributes, so the correction id never equals any of those uniqueIds.
     */
    private fun createChecklistItem(corrDesc: String = "", corrStatusId: String? = null, corrText: String = ""): Map<String, AttributeUiState> {
        val caCorrectionId = nextSequentialIdAsString()
        val caCorrectionsIdAttribute = createAttributeUiState(
            columnName = "ca_corrections_id", value = caCorrectionId, visible = false
        )
        val caCorrDescAttribute = createAttributeUiState(
            columnName = "corr_desc", value = corrDesc, visible = false
        )
        // The only visible field of the item, offered inline as a pass/fail choice whose values
        // are the status id constants.
        val caCorrStatusIdAttribute = createAttributeUiState(
            columnName = "corr_status_id",
            dropDownItems = listOf(
                AttributeUiStateDropDownOption(
                    name = STATUS_PASS,
                    value = STATUS_ID_PASS
                ),
                AttributeUiStateDropDownOption(
                    name = STATUS_FAIL,
                    value = STATUS_ID_FAIL
                )
            ),
            fieldType = FieldType.CODED_VALUE,
            value = corrStatusId,
            showDropDownItemsInline = true
        )

        val caCorrTextAttribute = createAttributeUiState(
            columnName = "corr_text",
            fieldType = FieldType.FieldTypeString,
            value = corrText,
            visible = false
        )
        return mapOf(
            caCorrectionsIdAttribute.columnName to caCorrectionsIdAttribute,
            caCorrDescAttribute.columnName to caCorrDescAttribute,
            caCorrStatusIdAttribute.columnName to caCorrStatusIdAttribute,
            caCorrTextAttribute.columnName to caCorrTextAttribute
        )
    }

    private fun nextSequentialIdAsString(): String {
        // Post-increment hands out the current value before raising it, so the first id drawn
        // comes from 0.
        return StringUtils.getStringOrDefault(lastSequentialId++)
    }
}

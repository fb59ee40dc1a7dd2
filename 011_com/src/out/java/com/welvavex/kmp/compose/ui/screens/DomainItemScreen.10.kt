/*
 * Decides whether the item screen shows an add button for the field behind the selected display
 * group, and relays sheet flags, sheet-value changes and comment or attachment submissions.
 * addAttachmentButton finds the custom field page whose id matches the selected group. It then
 * finds the attribute whose column name matches that page, and derives the button's visibility
 * from the attribute's field type, its editability flags and the UI state. The getter and setter
 * helpers only read or write the value of a State or MutableState the caller passes in, so the
 * object itself keeps no screen state. The submit helpers launch submitComment or submitAttachment
 * in the caller's coroutine scope and return before that work finishes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object DomainItemScreen {
    /**
     * Peek height in dp that confirmValueChange applies when the sheet settles partially expanded.
     */
    private const val GENERAL_ITEMS_TAB_ROW_PEEK_HEIGHT = 350

    /**
     * The button shows only when five things hold: shouldShowActions is true, the field type
     * supports addition, showAddButton and fieldEditable are both true, and the attributes editor
     * view is showing. Attributes come from the view model's current state, while
     * shouldShowActions comes from the domainItemUiState parameter.
     */
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    fun RowScope.addAttachmentButton(
        viewModel: DomainItemViewModel,
        isCreate: Boolean,
        domainItemUiState: DomainItemUiState?,
        showAttributesEditorView: Boolean,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        scope: CoroutineScope,
        showSignatureDialog: MutableState<Boolean>,
        displayItem: Ref.ObjectRef<Any?>,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onAttachEvent: (commentId: Long, command: Any?) -> Unit,
        onAttachQuickActionClicked: (command: Any?) -> Unit,
        attachmentsSheetState: SheetState
    ) {
        // For these signature types, only the attribute's editable flag decides showAddButton.
        val signatureTypes = listOf(
            FieldType.FieldTypeSignature,
            FieldType.FieldTypeSignatures,
            FieldType.FieldTypeTimestampSignature
        )
        // Photos, domain items and the three signature types; any other field type never gets the
        // button.
        val typesThatSupportAddition = listOf(
            FieldType.FieldTypePhotos,
            FieldType.FieldTypeDomainItems
        ) + signatureTypes

        // With no selected group, the lookup compares page ids with null. With no matching page,
        // fieldPage is null and the next lookup compares column names with null.
        val fieldPage = viewModel.domainItemUiState.value.attributes.customFieldPages?.find { it.id == selectedDisplayGroupItem?.id }
        // find returns the first attribute with the matching column name if several share it.
        val fieldAttribute = viewModel.domainItemUiState.value.attributes.domainItemAttributes?.values?.find { it.columnName == fieldPage?.attributeUIStateColumnName }

        //consider the 'editable' property for add button show
        var showAddButton = fieldAttribute?.showAddButton ?: false
        // Create mode uses editable and edit mode uses editableInEditMode; a missing attribute
        // gives false for both and hides the button.
        var fieldEditable = if (isCreate) fieldAttribute?.editable ?: false
        else fieldAttribute?.editableInEditMode ?: false

        // Photos override both flags with editable && canAddAttachments. For example, editable
        // true and canAddAttachments false hides the button even in edit mode when
        // editableInEditMode is true.
        if (fieldAttribute != null && fieldAttribute.fieldType == FieldType.FieldTypePhotos) {
            showAddButton = fieldAttribute.editable && fieldAttribute.canAddAttachments
            fieldEditable = showAddButton
        } else if (fieldAttribute != null && signatureTypes.contains(fieldAttribute.fieldType)) {
            // fieldEditable keeps its mode-based value here. A signature field in edit mode with
            // editable true but editableInEditMode false therefore still hides the button.
            showAddButton = fieldAttribute.editable
        }

        // Every width class except Compact counts as tablet and gets the 40 dp icon instead of 32
        // dp.
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        val iconSize = if (isTablet) 40.dp else 32.dp

        // Comparing with true makes a null domainItemUiState hide the button.
        if (domainItemUiState?.shouldShowActions == true
            && (typesThatSupportAddition.contains(fieldAttribute?.fieldType) && showAddButton && fieldEditable && showAttributesEditorView)
        ) {
            ImageButton(
                icon = SharedRes.images.ic_add,
                modifier = Modifier
                    .size(iconSize),
                tint = ModusTheme.colors.primary,
                text = SharedRes.strings.add.text()
            ) {
                // fieldAttribute cannot be null here, because the type list holds no null and
                // contains therefore failed for a missing attribute.
                `Content$lambda$283$lambda$105$lambda$104`(
                    fieldAttribute,
                    scope,
                    showSignatureDialog,
                    displayItem,
                    onUiEvent,
                    onAttachEvent,
                    onAttachQuickActionClicked,
                    attachmentsSheetState
                )
            }
        }
    }

    /**
     * Each accessor pair reads or writes the value of the state passed in, so Compose readers of
     * that state recompose when a setter changes it.
     */
    private fun getShowActionsSheet(showActionsSheetDelegate: MutableState<Boolean>): Boolean =
        showActionsSheetDelegate.value

    internal fun setShowActionsSheet(showActionsSheetDelegate: MutableState<Boolean>, value: Boolean) {
        showActionsSheetDelegate.value = value
    }

    private fun getShowDisplayGroupSheet(showDisplayGroupSheetDelegate: MutableState<Boolean>): Boolean =
        showDisplayGroupSheetDelegate.value

    internal fun setShowDisplayGroupSheet(showDisplayGroupSheetDelegate: MutableState<Boolean>, value: Boolean) {
        showDisplayGroupSheetDelegate.value = value
    }

    private fun getShowAddCommentsOptionsSheet(showAddCommentsOptionsSheetDelegate: MutableState<Boolean>): Boolean =
        showAddCommentsOptionsSheetDelegate.value

    internal fun setShowAddCommentsOptionsSheet(showAddCommentsOptionsSheetDelegate: MutableState<Boolean>, value: Boolean) {
        showAddCommentsOptionsSheetDelegate.value = value
    }

    private fun getShowAddCommentsFormSheet(showAddCommentsFormSheetDelegate: MutableState<Boolean>): Boolean =
        showAddCommentsFormSheetDelegate.value

    internal fun setShowAddCommentsFormSheet(showAddCommentsFormSheetDelegate: MutableState<Boolean>, value: Boolean) {
        showAddCommentsFormSheetDelegate.value = value
    }

    private fun getShowWeatherSheet(showWeatherSheetDelegate: MutableState<Boolean>): Boolean =
        showWeatherSheetDelegate.value

    internal fun setShowWeatherSheet(showWeatherSheetDelegate: MutableState<Boolean>, value: Boolean) {
        showWeatherSheetDelegate.value = value
    }

    private fun getShowWeatherLocationSheet(showWeatherLocationSheetDelegate: MutableState<Boolean>): Boolean =
        showWeatherLocationSheetDelegate.value

    internal fun setShowWeatherLocationSheet(showWeatherLocationSheetDelegate: MutableState<Boolean>, value: Boolean) {
        showWeatherLocationSheetDelegate.value = value
    }

    /**
     * These take a read-only State, so the caller can read them here but not change them.
     */
    internal fun getShowAddCommentsForm(showAddCommentsFormDelegate: State<Boolean>): Boolean =
        showAddCommentsFormDelegate.value

    internal fun getShowAddCommentsOptionMenu(showAddCommentsOptionMenuDelegate: State<Boolean>): Boolean =
        showAddCommentsOptionMenuDelegate.value

    internal fun getShowFieldSpecificAttachmentSheet(
        showFieldSpecificAttachmentSheetDelegate: State<FieldAddAttachmentSheetState>
    ): FieldAddAttachmentSheetState = showFieldSpecificAttachmentSheetDelegate.value

    // Always accepts the new sheet value after updating the expand state or the peek height
    @OptIn(ExperimentalMaterial3Api::class)
    private fun confirmValueChange(viewModel: DomainItemViewModel, peekHeight: MutableState<Dp>, it: SheetValue): Boolean {
        // Logs every proposed sheet value before it is handled.
        info("confirmValueChange - sheetValue = $it")
        when (it) {
            // Expanding fully clears the view model's halfExpand flag.
            SheetValue.Expanded -> viewModel.halfExpand.value = false
            // Settling partially expanded resets the peek height to 350 dp.
            SheetValue.PartiallyExpanded -> peekHeight.value =
                GENERAL_ITEMS_TAB_ROW_PEEK_HEIGHT.dp
            // Hiding changes no state, but the change is still accepted below.
            SheetValue.Hidden -> {}
        }
        return true
    }

    private fun getShowCircularProgressBar(showCircularProgressBarDelegate: State<Boolean>): Boolean =
        showCircularProgressBarDelegate.value

    /**
     * Reads the comment id held in the caller's state.
     */
    private fun getCommentId(commentIdDelegate: MutableState<Long>): Long =
        commentIdDelegate.value

    @OptIn(ExperimentalMaterial3Api::class)
    private fun submitCommentFromForm(
        scope: CoroutineScope,
        addCommentsFormSheetState: SheetState,
        raiseEvent: (DomainItemUiEvent) -> Unit,
        isPrivate: Boolean,
        commentText: String,
        initialId: Long
    ) {
        // submitComment runs in a coroutine of the caller's scope, so cancelling that scope also
        // cancels the submission.
        scope.launch {
            submitComment(
                addCommentsFormSheetState,
                raiseEvent,
                isPrivate,
                commentText,
                initialId
            )
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    private fun submitAttachmentAction(
        scope: CoroutineScope,
        onAttachEvent: (commentId: Long, command: Any?) -> Unit,
        onAttachQuickActionClicked: (command: Any?) -> Unit,
        attachmentsSheetState: SheetState,
        id: Long
    ) {
        // submitAttachment takes the id as its second argument, after onAttachEvent, unlike the
        // order of this method's parameters.
        scope.launch {
            submitAttachment(
                onAttachEvent,
                id,
                onAttachQuickActionClicked,
                attachmentsSheetState
            )
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    private fun forwardAttachmentEvent(
        onFieldValueChanged: (AttributeEditorUiEvent) -> Unit,
        event: TypeViewAttachmentsUIEvent
    ) {
        // Wraps the attachment event unchanged in a ValueChangedEvent, so the field-change handler
        // receives it like any other attribute edit.
        onFieldValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                "",
                event
            )
        )
    }

    /**
     * Private accessor pair for the creatable classifications sheet flag, following the same
     * read/write pattern.
     */
    private fun getShowCreatableClassificationsSheet(showCreatableClassificationsSheetDelegate: MutableState<Boolean>): Boolean =
        showCreatableClassificationsSheetDelegate.value

    private fun setShowCreatableClassificationsSheet(showCreatableClassificationsSheetDelegate: MutableState<Boolean>, value: Boolean) {
        showCreatableClassificationsSheetDelegate.value = value
    }
}

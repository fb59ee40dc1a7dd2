/*
 * Picks the top app bar actions for the selected attribute of a domain item screen. It combines
 * the attribute's field type, create or edit mode, multi-select state and window width to show
 * select-all or unselect-all text buttons, an add icon, or nothing at all. No click is handled
 * here. Select toggles go out as events through onUiEvent, and the add icon passes the caller's
 * scope, dialog state, display reference, attachment callbacks and sheet state on to onAddClicked.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.MultiSelectUiState
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class DomainItemScreen {

    // Top bar actions: select/unselect all while multi-select mode is on, otherwise the add button.
    @Composable
    private fun RowScope.AttributeActions(
        selectedAttribute: AttributeUiState?,
        isCreate: Boolean,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        domainItemUiState: DomainItemUiState?,
        showAttributesEditorView: Boolean,
        scope: CoroutineScope,
        showSignatureDialog: MutableState<FieldType?>,
        displayItem: Ref.ObjectRef<ModusFieldTypeEditorParams?>,
        onAttachEvent: (AttachEvent, String?) -> Unit,
        onAttachQuickActionClicked: (AttachmentQuickAction?) -> Unit,
        attachmentsSheetState: SheetState
    ) {
        // Only these field types can show the add icon. Any other type, or no selected attribute,
        // falls through the when with nothing drawn.
        val typesThatSupportAddition = listOf(
            FieldType.FieldTypePhotos,
            FieldType.FieldTypeDomainItems,
            FieldType.FieldTypeComments,
            FieldType.FieldTypeSignature,
            FieldType.FieldTypeSignatures,
            FieldType.FieldTypeTimestampSignature
        )

        // This is the first branch of the when below, so multi-select controls win over the add
        // icon whenever both could apply. The null check here also lets the branch use
        // selectedAttribute directly.
        val showMultiSelectStateInTopAppBar =
            selectedAttribute != null && selectedAttribute.multiSelect && selectedAttribute.multiSelectUiState.modeEnabled
        var showAddButton: Boolean = selectedAttribute?.showAddButton ?: false
        // Create mode reads editable and edit mode reads editableInEditMode. A null attribute or a
        // null flag becomes false on the next line. For example, edit mode with editableInEditMode
        // null gives false.
        var editableState = if (isCreate) selectedAttribute?.editable else selectedAttribute?.editableInEditMode
        editableState = editableState ?: false

        // For photos, both defaults are replaced. Visibility follows editable and editability
        // follows canAddAttachments, so showAddButton and the mode are ignored. For example,
        // editable true with canAddAttachments false still hides the icon.
        if (selectedAttribute?.fieldType == FieldType.FieldTypePhotos) {
            showAddButton = selectedAttribute.editable
            editableState = selectedAttribute.canAddAttachments
        } else if (selectedAttribute?.fieldType in listOf(
                FieldType.FieldTypeSignature,
                FieldType.FieldTypeSignatures,
                FieldType.FieldTypeTimestampSignature
            )
        ) {
            // Signature types take visibility from editable instead of showAddButton. They keep
            // the mode-based editability computed above.
            showAddButton = selectedAttribute?.editable == true
        }
        // Any width class other than Compact counts as a tablet and gets a 40dp icon instead of
        // 32dp.
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        when {
            showMultiSelectStateInTopAppBar -> {
                // When selectAllEnabled is false, Select All is offered and sends selectAllEnabled
                // true. Otherwise Unselect All sends false. Both events keep modeEnabled true, so
                // only the selection toggles and multi-select mode stays on.
                if (!selectedAttribute.multiSelectUiState.selectAllEnabled) {
                    ModusButton(
                        text = SharedRes.strings.select_all.text(),
                        modifier = Modifier.kmpTestTag("Select All Button"),
                        null,
                        style = ButtonStyle.TEXT_ONLY,
                        onClick = {
                            onUiEvent(
                                AttributeEditorUiEvent.MultiSelectModeToggleEvent(
                                    selectedAttribute.columnName,
                                    MultiSelectUiState(
                                        modeEnabled = true,
                                        selectAllEnabled = true
                                    )
                                )
                            )
                        }
                    )

                } else {
                    ModusButton(
                        text = SharedRes.strings.unselect_all.text(),
                        modifier = Modifier.kmpTestTag("Unselect All Button"),
                        null,
                        style = ButtonStyle.TEXT_ONLY,
                        onClick = {
                            onUiEvent(
                                AttributeEditorUiEvent.MultiSelectModeToggleEvent(
                                    selectedAttribute.columnName,
                                    MultiSelectUiState(
                                        modeEnabled = true,
                                        selectAllEnabled = false
                                    )
                                )
                            )
                        }
                    )

                }
            }

            // All five conditions must hold, and a null domainItemUiState counts as false. For
            // example, a Comments attribute with showAddButton true but edit-mode editability
            // false shows no icon.
            domainItemUiState?.shouldShowActions == true && selectedAttribute?.fieldType in typesThatSupportAddition && showAddButton && editableState && showAttributesEditorView -> {
                val icAdd = SharedRes.images.ic_add
                // The icon's click does nothing itself. It forwards every handler and state holder
                // it was given to onAddClicked, which gets the same attribute that passed the
                // checks above.
                ImageButton(
                    icon = icAdd,
                    modifier = Modifier.size(if (isTablet) 40.dp else 32.dp),
                    tint = ModusTheme.colors.primary,
                    contentDescription = SharedRes.strings.add.text(),
                    onClick = {
                        onAddClicked(
                            selectedAttribute = selectedAttribute,
                            scope = scope,
                            showSignatureDialog = showSignatureDialog,
                            displayItem = displayItem,
                            onUiEvent = onUiEvent,
                            onAttachEvent = onAttachEvent,
                            onAttachQuickActionClicked = onAttachQuickActionClicked,
                            attachmentsSheetState = attachmentsSheetState
                        )
                    }
                )
            }
        }
    }
}

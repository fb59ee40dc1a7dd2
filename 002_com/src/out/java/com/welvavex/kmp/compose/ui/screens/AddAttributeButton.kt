/*
 * Shows an add icon for the attribute behind the selected custom field page, and sends its click
 * to an action chosen by that attribute's field type. The page is matched by the view model's
 * selected display group id, and the attribute is then matched by column name. The add and edit
 * flags come from that attribute, but Photos and the signature types override them. Photos open
 * the attachment sheet, signature types set the shared dialog flag and display item ref, and
 * domain items emit a child-item event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeDomainItems
import com.welvavex.data.repository.domainitem.FieldType.FieldTypePhotos
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeSignature
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeSignatures
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeTimestampSignature
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.signature.createTypeViewSignatureDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * showSignatureDialog and displayItem are holders owned by the caller, which this class only
 * writes on click; scope runs the suspending sheet show.
 */
internal class AddAttributeButton(
    private val viewModel: DomainItemViewModel,
    private val isCreate: Boolean,
    private val domainItemUiState: DomainItemUiState?,
    private val showAttributesEditorView: Boolean,
    private val scope: CoroutineScope,
    private val showSignatureDialog: MutableState<Boolean>,
    private val displayItem: Ref.ObjectRef<BaseTypeDisplayItem>,
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    private val attachmentsSheetState: SheetState
) {
    @Composable
    operator fun invoke(
        screenWrapper: RowScope,
    ) {
        val signatureTypes = listOf(FieldTypeSignature, FieldTypeSignatures, FieldTypeTimestampSignature)
        val typesThatSupportAddition = listOf(FieldTypePhotos, FieldTypeDomainItems) + signatureTypes
        val customFieldPages = viewModel.domainItemUiState.value.attributes.customFieldPages
        val currentCustomFieldPage = customFieldPages?.find {
            it.id == viewModel.selectedDisplayGroupItem.value.id
        }
        val allAttributesMap = viewModel.domainItemUiState.value.attributes.domainItemAttributes
        val attributeItem = allAttributesMap?.values?.find { it.columnName == currentCustomFieldPage?.attributeUIStateColumnName }
        var showAddButton = attributeItem?.showAddButton ?: false
        // Create mode reads editable and edit mode reads editableInEditMode; with no matching
        // attribute, both this flag and showAddButton are false, so the button stays hidden.
        var editable =
            if (isCreate) attributeItem?.editable ?: false else attributeItem?.editableInEditMode ?: false
        when (attributeItem?.fieldType) {
            // For photos, both flags become editable && canAddAttachments, replacing the
            // attribute's own showAddButton and the mode-specific flag; for example, editable true
            // with canAddAttachments false hides the button.
            FieldTypePhotos -> {
                attributeItem.let {
                    showAddButton = it.editable && it.canAddAttachments
                    editable = it.editable && it.canAddAttachments
                }
            }

            in signatureTypes -> {
                // For signatures, only showAddButton is overridden, so editable still follows the
                // create or edit mode rule above.
                showAddButton = attributeItem?.editable ?: false
            }

            else -> {
            }
        }

        val windowSizeClass = calculateWindowSizeClass()
        // Any width class other than Compact counts as tablet, which sizes the button at 40 dp
        // instead of 32 dp.
        val isTablet =
            windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

        // All five conditions must hold; a null domainItemUiState parameter hides the button even
        // when the view model holds state.
        if (domainItemUiState?.shouldShowActions == true && attributeItem?.fieldType in typesThatSupportAddition && showAddButton && editable && showAttributesEditorView) {
            ImageButton(
                imageResource = SharedRes.images.ic_add,
                modifier = Modifier.size(if (isTablet) 40.dp else 32.dp),
                tint = ModusTheme.colors.primary,
                contentDescription = text(SharedRes.strings.add)
            ) {
                when (attributeItem?.fieldType) {
                    FieldTypePhotos -> {
                        // The attach event is sent before show() is awaited, so the target is set
                        // when the sheet opens.
                        scope.launch {
                            onAttachEvent(DocumentActionTarget.ActivityAttachmentDocument, true)
                            attachmentsSheetState.show()
                        }
                    }

                    FieldTypeSignature, FieldTypeSignatures, FieldTypeTimestampSignature -> {
                        showSignatureDialog.value = true
                        // The built item is written into the caller's ref in the same click that
                        // raises the dialog flag.
                        displayItem.element =
                            createTypeViewSignatureDisplayItem(attributeItem)
                    }

                    FieldTypeDomainItems -> {
                        // The column name identifies which attribute the new child domain item is
                        // added to.
                        onUiEvent(AttributeEditorUiEvent.OnAddChildDomainItemEvent(attributeItem.columnName))
                    }

                    else -> {}
                }
            }
        }
    }
}

/*
 * Compose building blocks for a record screen: an animated attribute editor, display-group lists
 * and bottom sheets, an actions list, an alert dialog, loading placeholders, a sample state, and
 * the step that stores captured documents as attachments. The composables mostly wrap Modus theme
 * components and forward callbacks, so state lives in the caller's AttributesUiState and changes
 * only through lambdas such as onUiEvent and onFieldValueChanged. The slide wrappers pick enter
 * and exit offsets from the sign of a number, which AttributeEditorView feeds with the screen
 * height. Document handling suspends: onImageCaptureCompletion reads ids from the result's target,
 * then either routes a single document through a properties screen and waits for an edited result,
 * or stores every document of a batch at once.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.warningBadgeBackground
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AlertDialogUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Returns the record type local itself (DomainItemCompositionLocals.kt), so callers can both read
 * it and provide a value for it.
 */
fun getDomainItemTypeId() = DomainItemTypeId

@Composable
fun AlertDialog(alertDialogUiState: AlertDialogUiState) {
    // Maps the UI state onto dialog properties with fixed button and text styles; only the texts
    // and callbacks come from the state.
    val props = GenericDialogProperties(
        title = alertDialogUiState.title,
        message = alertDialogUiState.message,
        annotatedMessage = alertDialogUiState.annotatedMessage,
        positiveButtonText = alertDialogUiState.confirmButtonText,
        negativeButtonText = alertDialogUiState.cancelButtonText,
        positiveButtonStyle = ButtonStyle.PRIMARY,
        negativeButtonStyle = ButtonStyle.OUTLINE_TERTIARY,
        titleTextStyle = ModusTheme.typography.h3,
        messageTextStyle = ModusTheme.typography.body1,
    )

    // The dialog starts with an empty value, and whatever value it hands back on confirm goes to
    // onAction; remember keyed on the state object makes a new confirm lambda only when a
    // different AlertDialogUiState arrives, so recomposing with the same state reuses it.
    GenericDialog(
        value = "",
        dialogProperties = props,
        onDismissButton = alertDialogUiState.onCancel,
        onConfirmButton = remember(alertDialogUiState) {
            { value: String ->
                alertDialogUiState.onAction(value)
            }
        },
    )
}

/**
 * Slides the attribute editor in and out vertically and passes every other argument on to
 * attributeEditorContent. The nullable button text, styles and cancel callback have defaults, and
 * a caller that passes null explicitly gets the same defaults through the elvis fallbacks below,
 * so the content always receives non-null values.
 */
@Composable
fun AttributeEditorView(
    showAttributesEditorView: Boolean,
    autoScrollToPageWithValidationError: Boolean,
    maxScreenHeight: Dp,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    OnUpdateDisplayGroupEvent: (DisplayGroupsDisplayItem) -> Unit,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
    onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    scope: CoroutineScope,
    doneButtonText: String? = text(SharedRes.strings.done),
    doneButtonStyle: ButtonStyle? = ButtonStyle.SECONDARY,
    cancelButtonStyle: ButtonStyle? = ButtonStyle.OUTLINE_SECONDARY,
    onDone: () -> Unit,
    onCancel: (() -> Unit)? = {},
    showCancelButton: Boolean = false,
) {
    // maxScreenHeight only sets the offset sign: any height of at least 1 dp converts to a
    // positive Int, so the editor enters from below and leaves upward; a height under 1 dp
    // truncates to 0 and the editor appears and disappears in place.
    VerticalSlideAnimatedVisibility(showAttributesEditorView, maxScreenHeight.value.toInt()) {
        // Arguments are positional, so their order must match attributeEditorContent's parameters;
        // swapping the two ButtonStyle values or the two String-free callbacks of the same type
        // would still compile but misroute them.
        attributeEditorContent(
            pagerState,
            selectedDisplayGroupItem,
            scope,
            attributesUiState,
            OnUpdateDisplayGroupEvent,
            autoScrollToPageWithValidationError,
            onUiEvent,
            onFieldValueChanged,
            doneButtonText ?: text(SharedRes.strings.done),
            doneButtonStyle ?: ButtonStyle.SECONDARY,
            onDone,
            showCancelButton,
            cancelButtonStyle ?: ButtonStyle.OUTLINE_SECONDARY,
            onCancel ?: {},
        )
    }
}

/**
 * Renders one clickable row per display group marked displayAsTab, in list order; a null list or a
 * list with no tabs renders nothing. Tapping a row hands the whole item to onDisplayGroupSelected.
 */
@Composable
fun DisplayGroupList(
    state: List<DisplayGroupsDisplayItem>?,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit
) {
    val listOfTabs = state?.filter { it.displayAsTab }
    listOfTabs?.forEach { item ->
        // Only a positive error count is shown; it also highlights the row.
        val errorCount = item.errorCount.takeIf { it > 0 }?.toString() ?: ""
        // Example: errorCount 3 becomes "3" and the row gets the error container colour; 0 or a
        // negative count becomes "" and the plain surface colour.
        val backgroundColor =
            if (errorCount.isNotEmpty()) ModusTheme.colors.errorContainer else ModusTheme.colors.surface
        Column(
            modifier = Modifier
                .background(backgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Item count, completed count and progress flag pass through unchanged;
            // CommonListItemView decides how they appear, with showItemCount controlling the
            // count.
            CommonListItemView(
                text = item.title,
                errorCount = errorCount,
                showCount = item.showItemCount,
                count = item.itemsCount,
                completedCount = item.completedItemsCount,
                displayProgress = item.displayProgress,
                rightImageResource = SharedRes.images.chevron_right,
                onClick = { onDisplayGroupSelected(item) },
            )
        }
    }
}

/**
 * Full-width primary button for a single action. The default modifier carries the side and bottom
 * padding, so a caller passing its own modifier loses that padding unless it adds it back.
 */
@Composable
fun SingleAction(
    label: String,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 21.dp),
    showExpandIcon: Boolean = false,
    size: ButtonSize = ButtonSize.DEFAULT,
    onClick: () -> Unit = {}
) {
    ModusButton(
        label,
        modifier = modifier.kmpTestTag("floating_action_${label}"),
        trailingIcon = if (showExpandIcon) SharedRes.images.chevron_right else null,
        size = size,
        type = ButtonType.STANDARD,
        style = ButtonStyle.PRIMARY,
        onClick = onClick,
    )
}

// Radio-style action row; an unsupported action gets a shaded background
// and a warning badge at its end.
@Composable
fun Action(label: String, isSupported: Boolean = false, onClick: () -> Unit = {}) {
    // isSupported defaults to false, so a caller that omits it gets the shaded, badged look.
    val modifier = Modifier
        .fillMaxWidth()
        .then(if (!isSupported) Modifier.background(color = borderStrokeNormalColor) else Modifier)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The radio button is never shown as selected; it serves only as a tappable row that fires
        // onClick.
        ModusRadioButton(
            text = label,
            modifier = Modifier.fillMaxWidth().kmpTestTag("action_$label"),
            size = RadioButtonSize.LARGE,
            selected = false,
            onClick = onClick,
        )
        if (!isSupported) {
            // Drawn after the radio button inside the same Box, so the badge sits on top of it at
            // the right edge, centred vertically.
            Text(
                modifier = Modifier
                    .background(
                        color = warningBadgeBackground,
                        shape = RoundedCornerShape(4.dp),
                    )
                    .padding(8.dp)
                    .align(Alignment.CenterEnd),
                text = SharedRes.strings.unsupported_action.text(),
                fontWeight = FontWeight.W700,
            )
        }
    }
}

/**
 * Lists the given actions under a centred title and divider in a scrollable column; tapping a row
 * passes only the action's id to onSelected. An empty list shows just the title and divider.
 */
@Composable
fun ActionsSheetContent(
    actions: List<ActionDisplayItem>,
    onSelected: (String) -> Unit = {}
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier =
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 4.dp, end = 4.dp)
    ) {
        ModusText(
            text = text(SharedRes.strings.take_action),
            style = ModusTheme.typography.h5,
            textAlign = TextAlign.Center,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
            color = ModusTheme.colors.onTertiary
        )
        DividerLine()
        // Each row is wrapped in key(action) so its remembered click lambda follows its action
        // when the list is reordered or shortened, rather than staying with a position.
        actions.forEach { action ->
            key(action) {
                // Logged on every composition of every row, not once per sheet.
                info("Composing actions.")
                Box(
                    modifier = Modifier.height(56.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Keyed on both the action and onSelected, so a new callback from the parent
                    // replaces the lambda instead of a stale one being called.
                    val onClick =
                        remember(action, onSelected) {
                            {
                                info("Action clicked ${action.id} ${action.description}")
                                onSelected(action.id)
                            }
                        }
                    // The description is shown when present, otherwise the name; e.g. a null
                    // description with name "Approve" shows "Approve".
                    Action(
                        label = action.description ?: action.name,
                        isSupported = action.isSupported,
                        onClick = onClick
                    )
                }
            }
        }
    }
}

/**
 * Swipe or outside-tap dismissal and the header's close button both call onClose; the caller owns
 * sheetState and decides in onClose what closing means.
 */
@Composable
fun DisplayGroupSheet(
    sheetState: SheetState,
    state: AttributesUiState,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit,
    onClose: () -> Unit = {},
) {
    ModalBottomSheet(
        onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = { DisplayGroupSheetHeader(onClose) },
        contentWindowInsets = { displayGroupSheetInsets() },
        content = { DisplayGroupSheetContent(state, onDisplayGroupSelected) },
    )
}

/**
 * Shows or hides content with a 100 ms linear horizontal slide; only the sign of offsetValue picks
 * the direction.
 */
@Composable
fun HorizontalSlideAnimatedVisibility(
    visibilityValue: Boolean,
    offsetValue: Int,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    AnimatedVisibility(
        visible = visibilityValue,
        enter =
            slideInHorizontally(tween(durationMillis = 100, easing = LinearEasing)) {
                // A positive offset enters from the right and exits to the left; zero or negative
                // does the opposite.
                HorizontalSlideEnterOffset(offsetValue, it)
            },
        exit =
            slideOutHorizontally(tween(durationMillis = 100, easing = LinearEasing)) {
                HorizontalSlideExitOffset(offsetValue, it)
            },
    ) {
        content()
    }
}

/**
 * Vertical counterpart with the same 100 ms linear timing; unlike the horizontal one, offsetValue
 * 0 yields zero offsets, so the content does not move.
 */
@Composable
fun VerticalSlideAnimatedVisibility(
    visibilityValue: Boolean,
    offsetValue: Int,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    AnimatedVisibility(
        visible = visibilityValue,
        enter =
            slideInVertically(tween(durationMillis = 100, easing = LinearEasing)) {
                // Example: offsetValue 800 with content height 600 starts the content at y=600,
                // below its place, and exit moves it to y=-600, above; offsetValue -800 reverses
                // both.
                VerticalSlideEnterOffset(offsetValue, it)
            },
        exit =
            slideOutVertically(tween(durationMillis = 100, easing = LinearEasing)) {
                VerticalSlideExitOffset(offsetValue, it)
            },
    ) {
        content()
    }
}

/**
 * Only the sign of offsetValue matters, and fullWidth is the full content width. Zero counts as negative.
 * Example: offsetValue 3 and width 300 start the content at x=300, past the right edge, while
 * offsetValue 0 starts it at -300.
 */
private fun HorizontalSlideEnterOffset(
    offsetValue: Int,
    fullWidth: Int,
): Int = if (offsetValue > 0) fullWidth else -fullWidth

/**
 * Opposite side to the enter offset, so content crosses the screen: width 300 and offsetValue 3
 * exit to -300, offsetValue 0 exits to 300.
 */
private fun HorizontalSlideExitOffset(
    offsetValue: Int,
    fullWidth: Int,
): Int = if (offsetValue > 0) -fullWidth else fullWidth

/**
 * Zero maps to 0 here, whereas the horizontal enter offset treats zero as negative.
 */
private fun VerticalSlideEnterOffset(
    offsetValue: Int,
    fullHeight: Int,
): Int =
    if (offsetValue > 0) {
        fullHeight
    } else if (offsetValue < 0) {
        -fullHeight
    } else {
        0
    }

/**
 * Example with height 600: a positive offset exits to -600, a negative one to 600, and zero stays
 * at 0.
 */
private fun VerticalSlideExitOffset(
    offsetValue: Int,
    fullHeight: Int,
): Int =
    if (offsetValue > 0) {
        -fullHeight
    } else if (offsetValue < 0) {
        fullHeight
    } else {
        0
    }

// The loading list content and the sheet's drag handle, insets and content are declared
// elsewhere in this file.

@Composable
fun AttributesLoading() {
    // Twenty fixed-height placeholders in a lazy column with 8 dp gaps and 82 dp below the last
    // one; the tag lets tests find the loading list.
    LazyColumn(
        modifier =
            Modifier.kmpTestTag("domainItemListShimmerVerticalGridTag").background(
                ModusTheme.colors.background
            ),
        contentPadding = PaddingValues(8.dp, 8.dp, 8.dp, 82.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = { attributesLoadingItems() }
    )
}

/**
 * Builds a fixed sample state: three pages holding six, three and three field keys, each key
 * mapped to a string attribute of length 50. The display groups use page indexes "1", "2" and "X",
 * and "X" is not one of the page ids.
 */
fun CreateTestUiState(): AttributesUiState {
    // Field1.2 is locked with a null value, Field1.4 is editable and Field1.5 is passed by
    // position. Together these cover the locked, empty and editable cases with one fixture.
    return AttributesUiState(
        title = "A Title",
        customFieldPages = listOf(
            CustomFieldPage(
                id = "1",
                name = "The First",
                fields = mutableListOf(
                    "Field1.1",
                    "Field1.2",
                    "Field1.3",
                    "Field1.4",
                    "Field1.5",
                    "Field1.6"
                )
            ),
            CustomFieldPage(
                id = "2",
                name = "The Second",
                fields = mutableListOf(
                    "Field2.1",
                    "Field2.2",
                    "Field2.3"
                )
            ),
            CustomFieldPage(
                id = "3",
                name = "The Last",
                fields = mutableListOf(
                    "Field3.1",
                    "Field3.2",
                    "Field3.3"
                )
            )
        ),
        displayGroupList = listOf(
            DisplayGroupsDisplayItem(title = "Page 1", isExpanded = true, pageIndex = "1"),
            DisplayGroupsDisplayItem(title = "Page 2", isExpanded = true, pageIndex = "2"),
            DisplayGroupsDisplayItem(title = "Page X", isExpanded = true, pageIndex = "X"),
        ),
        domainItemAttributes = mapOf(
            Pair(
                "Field1.1",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName1.1",
                    aliasName = "Label 1.1",
                    value = "Value1.1",
                    length = 50L
                )
            ),
            Pair(
                "Field1.2",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName1.2",
                    aliasName = "Label 1.2",
                    editable = false,
                    value = null,
                    length = 50L
                )
            ),
            Pair(
                "Field1.3",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName1.3",
                    aliasName = "Label 1.3",
                    value = "Value1.3",
                    length = 50L
                )
            ),
            Pair(
                "Field1.4",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName1.4",
                    aliasName = "Label 1.4",
                    value = "Value1.4",
                    editable = true,
                    length = 50L
                )
            ),
            Pair(
                "Field1.5",
                AttributeUiState(
                    FieldType.FieldTypeString,
                    "FieldName1.5",
                    "Label 1.5",
                    false,
                    value = "Value1.5",
                    length = 50L
                )
            ),
            Pair(
                "Field1.6",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName1.6",
                    aliasName = "Label 1.6",
                    value = "Value1.6",
                    length = 50L
                )
            ),
            Pair(
                "Field2.1",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName2.1",
                    aliasName = "Label 2.1",
                    value = "Value2.1",
                    length = 50L
                )
            ),
            Pair(
                "Field2.2",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName2.2",
                    aliasName = "Label 2.2",
                    value = "Value2.2",
                    length = 50L
                )
            ),
            Pair(
                "Field2.3",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName2.3",
                    aliasName = "Label 2.3",
                    value = "Value2.3",
                    length = 50L
                )
            ),
            Pair(
                "Field3.1",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName3.1",
                    aliasName = "Label 3.1",
                    value = "Value3.1",
                    length = 50L
                )
            ),
            Pair(
                "Field3.2",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName3.2",
                    aliasName = "Label 3.2",
                    value = "Value3.2",
                    length = 50L
                )
            ),
            Pair(
                "Field3.3",
                AttributeUiState(
                    fieldType = FieldType.FieldTypeString,
                    columnName = "FieldName3.3",
                    aliasName = "Label 3.3",
                    value = "Value3.3",
                    length = 50L
                )
            )
        ).toMutableMap()
    )
}

/**
 * Bottom sheet with a header titled from the more_actions string and a body holding a fixed "Add
 * Comments" title and a Save button; Save only calls onSave, so closing after saving is up to the
 * caller.
 */
@Composable
fun AddCommentsFormSheet(
    sheetState: SheetState,
    onSave: () -> Unit,
    onClose: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = {
            onClose()
        },
        sheetState = sheetState,
        dragHandle = { AddCommentsFormSheetHeader(onClose) },
        contentWindowInsets = { addCommentsFormSheetInsets() },
        content = { addCommentsFormSheetContent(onSave) }
    )
}

/**
 * Stores captured documents as attachments. The target kind decides which ids are set: a field
 * target supplies attributeDefinitionId and columnName, a comment target supplies commentId, and
 * any other target leaves all three null. Exactly one document goes through the properties screen
 * before saving; any other count, including zero, is saved directly.
 */
suspend fun onImageCaptureCompletion(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    onNavigateForResult: suspend (String) -> Any?,
    addAttachmentToDb: (
        commentId: Long?,
        fullPath: String,
        fileName: String,
        fileExtension: String,
        attributeDefinitionId: String?,
        documentsFolderId: String?,
        description: String,
        columnName: String?,
        isSingleFileSelected: Boolean
    ) -> Unit
) {

    val attributeDefinitionId: String? = if (documentResult.documentActionTarget is DocumentActionTarget.ActivityFieldDocument) {
        (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).attributeDefinitionId
    } else {
        null
    }

    val columnName: String? = if (documentResult.documentActionTarget is DocumentActionTarget.ActivityFieldDocument) {
        (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).columnName
    } else {
        null
    }

    // commentId stays null for field targets, so a field attachment is stored without a comment,
    // and a comment attachment without attribute id or column.
    val commentId: Long? = if (documentResult.documentActionTarget is DocumentActionTarget.ActivityCommentDocument) {
        (documentResult.documentActionTarget as DocumentActionTarget.ActivityCommentDocument).commentId
    } else {
        null
    }

    // Example: three documents skip the properties screen and give three saves marked as not
    // single; an empty list reaches the else branch and saves nothing.
    when (documentResult.documentsInfo.size) {
        1 -> handleSingleDocument(
            documentResult = documentResult,
            folderId = folderId,
            internalId = internalId,
            attributeDefinitionId = attributeDefinitionId,
            onNavigateForResult = onNavigateForResult,
            addAttachmentToDb = addAttachmentToDb,
            commentId = commentId,
            columnName = columnName
        )

        else -> handleMultipleDocuments(
            documentResult = documentResult,
            addAttachmentToDb = addAttachmentToDb,
            commentId = commentId,
            attributeDefinitionId = attributeDefinitionId,
            columnName = columnName
        )
    }

}

/**
 * One pager page: an optional location status strip above the attribute editor. The strip shows
 * only when the tab reports hasLocationField true, so a null tab shows just the editor; pageIndex
 * becomes the editor's initial page.
 */
@Composable
internal fun PagerScope.AttributeEditorPage(
    currentTab: CustomFieldPage?,
    attributesUiState: AttributesUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    pageIndex: Int,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier,
    ) {
        if (currentTab?.hasLocationField == true) {
            LocationStatus(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.primaryContainer)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
        AttributesEditor(
            uiState = attributesUiState,
            initialPageIndex = pageIndex,
            onUiEvent = onUiEvent,
            onValueChanged = onFieldValueChanged,
        )
    }
}

/**
 * Drag handle with the menu title and a close button wired to onClose.
 */
@Composable
private fun DisplayGroupSheetHeader(
    onClose: () -> Unit,
) {
    DragHandleWithTitleAndClose(
        title = text(SharedRes.strings.menu),
        showClose = true,
        onClose = onClose,
    )
}

/**
 * Insets come from the ModalBottomSheetWindowInsetsHack composition local, so its nearest provider
 * decides the sheet's padding.
 */
@Composable
private fun displayGroupSheetInsets(): WindowInsets {
    val metrics = ModalBottomSheetWindowInsetsHack.current
    return metrics
}

@Composable
private fun ColumnScope.DisplayGroupSheetContent(
    state: AttributesUiState,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit,
) {
    // Makes the group list scrollable and leaves 70 dp empty below its last row.
    Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 70.dp)) {
        DisplayGroupList(
            state = state.displayGroupList,
            onDisplayGroupSelected = onDisplayGroupSelected,
        )
    }
}

// Ignores the full size and slides by the given offset.
private fun horizontalSlideOffset(offsetValue: Int): (Int) -> Int = { offsetValue }

/**
 * Calls content directly in the same AnimatedVisibilityScope, adding no layout or animation.
 */
@Composable
private fun AnimatedVisibilityScope.HorizontalSlideContent(
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    content()
}

// Ignores the full size and slides by the given offset.
private fun verticalSlideOffset(offsetValue: Int): (Int) -> Int = { offsetValue }

/**
 * Like the horizontal variant, a direct call of content with nothing added.
 */
@Composable
private fun AnimatedVisibilityScope.VerticalSlideContent(
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    content()
}

/** One grey placeholder row of the loading list. */
@Composable
private fun AttributesLoadingItem() {
    // Fixed 56 dp height with rounded corners so the twenty placeholders form an even list.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(ModusTheme.colors.surfaceContainerLowest, RoundedCornerShape(4.dp)),
    )
}

/**
 * The values 1 to 20 only set how many placeholders appear: itemsIndexed gets no key function, and
 * the item lambda ignores both index and value, so raising lastItemKey to 30 gives thirty rows.
 */
private fun LazyListScope.attributesLoadingItems() {
    val firstItemKey = 1
    val lastItemKey = 20
    val itemKeys = (firstItemKey..lastItemKey).toList()
    itemsIndexed(itemKeys) { _, _ ->
        AttributesLoadingItem()
    }
}

/**
 * The header title comes from the more_actions string while the body title is the fixed "Add
 * Comments".
 */
@Composable
private fun AddCommentsFormSheetHeader(
    onClose: () -> Unit,
) {
    DragHandleWithTitleAndClose(
        title = text(SharedRes.strings.more_actions),
        showClose = true,
        onClose = onClose,
    )
}

/**
 * Same composition-local insets as the display group sheet.
 */
@Composable
private fun addCommentsFormSheetInsets(): WindowInsets {
    return ModalBottomSheetWindowInsetsHack.current
}

@Composable
private fun ColumnScope.addCommentsFormSheetContent(
    onSave: () -> Unit,
) {
    // Same scrolling column with 70 dp of bottom space as the display group sheet.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(bottom = 70.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title
        ModusText(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            text = "Add Comments",
            style = ModusTheme.typography.h5,
            color = ModusTheme.colors.onTertiary,
            textAlign = TextAlign.Center
        )
        // Save button
        ModusButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .kmpTestTag("Save"),
            text = "Save",
            style = ButtonStyle.PRIMARY,
            onClick = onSave
        )
    }
}

/**
 * Opens the document properties screen for the first document and waits for it to return. The exif
 * map, empty when absent, is encoded as a JSON object of string to nullable string and then
 * URL-encoded so it travels as one query value. Only a returned DocumentResult with at least one
 * document is stored, using the edited document's path, name, extension and description.
 */
private suspend fun handleSingleDocument(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    attributeDefinitionId: String?,
    onNavigateForResult: suspend (String) -> Any?,
    addAttachmentToDb: (Long?, String, String, String, String?, String?, String, String?, Boolean) -> Unit,
    commentId: Long?,
    columnName: String?
) {
    // onImageCaptureCompletion calls this only with one document, but an empty list would simply
    // return here with nothing stored.
    val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return
    val exifDataJson = Json.encodeToString(MapSerializer(String.serializer(), String.serializer().nullable), documentInfo.exifData ?: emptyMap())
    val encodedExifData = encodeURLParam(exifDataJson)
    
    // Query parameters are appended in this order; the related internal id and attribute
    // definition id are added only when non-null, and the document type is added as its string
    // form.
    val routePath = "/documents-properties-view"
        .addQueryParamToRoutePath("DOCUMENT_PATH_KEY", documentInfo.fullPath)
        .addQueryParamToRoutePath("DOCUMENT_NAME", documentInfo.fileName)
        .addQueryParamToRoutePath("FOLDER_ID", folderId)
        .addQueryParamToRoutePath("FILE_EXTENSION", documentInfo.fileExtension)
        .addQueryParamToRoutePath("DOCUMENT_TYPE", "${documentResult.cameraDocumentType}")
        .addQueryParamToRoutePath("IMAGE_EXIF_DATA", encodedExifData)
        .let { path ->
            if (internalId != null) {
                path.addQueryParamToRoutePath("RELATED_INTERNAL_ID", internalId)
            } else path
        }
        .let { path ->
            val currentAtt = attributeDefinitionId
            if (currentAtt != null) {
                path.addQueryParamToRoutePath("ATTRIBUTE_DEFINITION_ID", currentAtt)
            } else path
        }
    
    // Suspends until the screen returns; a null value or anything that is not a DocumentResult
    // becomes null through the safe cast and nothing is stored.
    val resultRaw = onNavigateForResult(routePath)
    val result = resultRaw as? DocumentResult

    // The folderId sent to the screen is not passed on here: documentsFolderId is null, a missing
    // description becomes "", and the single-file flag is true.
    result?.let { editedDocResult ->
        editedDocResult.documentsInfo.firstOrNull()?.let { editedDoc ->
            addAttachmentToDb(
                commentId,
                editedDoc.fullPath,
                editedDoc.fileName,
                editedDoc.fileExtension,
                attributeDefinitionId,
                null,
                editedDoc.description ?: "",
                columnName,
                true
            )
        }
    }
}

/**
 * Stores each document as given, in list order, with no screen in between; documentsFolderId is
 * null, missing descriptions become "" and the single-file flag is false for each.
 */
private fun handleMultipleDocuments(
    documentResult: DocumentResult,
    addAttachmentToDb: (Long?, String, String, String, String?, String?, String, String?, Boolean) -> Unit,
    commentId: Long?,
    attributeDefinitionId: String?,
    columnName: String?
) {
    documentResult.documentsInfo.forEach { document ->
        addAttachmentToDb(
            commentId,
            document.fullPath,
            document.fileName,
            document.fileExtension,
            attributeDefinitionId,
            null,
            document.description ?: "",
            columnName,
            false
        )
    }
}

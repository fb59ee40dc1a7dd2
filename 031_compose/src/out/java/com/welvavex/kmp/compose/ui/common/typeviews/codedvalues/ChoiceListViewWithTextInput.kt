/*
 * Renders a list of chosen options, each carrying a value the user can type, and reports every
 * change to the caller as a new list. ChoiceListViewWithTextInput picks the layout. When an
 * existing item is being edited, it shows the entries directly. Otherwise it shows a bordered
 * section with a collapsible header, a count and an add button. ChoiceListItems draws each entry
 * inside a DeletableChoiceCard. Typed text is checked by the optional validator, converted by
 * textToValue and written into a copy of the list through onEntriesChanged. A delete removes the
 * entry at its index the same way. The caller owns the list. The only local state is the saved
 * expanded flag and a map of per-entry errors.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.attributeType.ChoiceWithInput
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.AllowNegativeStock
import com.welvavex.kmp.compose.ui.common.typeviews.multichoicewithinput.TypeViewChoiceWithInputDisplayItem
import unnamed.PLATFORM_NAME
import unnamed.PlatformName
import androidx.compose.ui.graphics.Color
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * The function extends RowScope so that the section can use Modifier.weight(1f) to take the rest
 * of its parent row. The two flags pick the layout. With isCreate and readOnly both false, entries
 * appear without a header. With either flag true, the header and the collapsible body are used.
 */
@Composable
fun RowScope.ChoiceListViewWithTextInput(
    label: String?,
    focusRequester: FocusRequester,
    displayItem: TypeViewChoiceWithInputDisplayItem,
    selectedEntries: List<ChoiceWithInput>,
    onEntriesChanged: (List<ChoiceWithInput>) -> Unit,
    onClick: () -> Unit,
    showAddButton: Boolean = true,
    readOnly: Boolean = false,
    isCreate: Boolean = false,
    validateEntry: ((ChoiceWithInput, String, Boolean) -> String?)? = null,
    onValidationMessage: ((String) -> Unit)? = null,
    getDescription: (ChoiceWithInput) -> String? = { null }
) {
    val dropdownItems = displayItem.dropdownItems
    // The flag is saved with rememberSaveable, so it survives the composable being recreated, and
    // it starts collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }

    // The effect is keyed on the count only, so it runs again whenever an entry is added or
    // removed. Any non-empty count forces the list open: going from 0 to 1 entry expands it, and
    // so does going from 3 to 2. Reaching zero leaves expanded unchanged, which is why the body
    // check below also tests for emptiness.
    LaunchedEffect(selectedEntries.size) {
        if (selectedEntries.isNotEmpty()) {
            expanded = true
        }
    }

    // In this branch readOnly and isCreate are both false. As a result, the cards get editable
    // fields but no delete or info row, since DeletableChoiceCard shows that row only for create.
    if (!isCreate && !readOnly) {
        // With no entries this branch draws nothing at all, with no label and no add button.
        if (selectedEntries.isNotEmpty()) {
            ChoiceListItems(
                selectedEntries = selectedEntries,
                onEntriesChanged = onEntriesChanged,
                readOnly = readOnly,
                isCreate = isCreate,
                validateEntry = validateEntry,
                onValidationMessage = onValidationMessage,
                displayItem = displayItem,
                getDescription = getDescription,
                rowItemModifier = Modifier.padding(bottom = 6.dp),
                topPadding = 16.dp,
                cardContentHorizontalPadding = 0.dp,
            )
        }
    } else {
        // In create or read-only mode the header and the entries share one rounded container with
        // a 2dp outline.
        Column(
            modifier = Modifier.weight(1f).background(ModusTheme.colors.surface)
                .border(2.dp, SolidColor(ModusTheme.colors.outline), RoundedCornerShape(8.dp))
        ) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .border(1.dp, ModusTheme.colors.surface, RoundedCornerShape(8.dp))
                    .background(ModusTheme.colors.surface)
                    .height(48.dp)
                    .clickable {
                        // Focus is requested on every tap. Expansion toggles only when there are
                        // entries, so tapping an empty section changes nothing visible.
                        focusRequester.requestFocus()
                        if (selectedEntries.isNotEmpty()) {
                            expanded = !expanded
                        }
                    }
                    .focusable()
                    .kmpTestTag("choiceListViewWithTextInputTriggerButton"),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The arrow points up while the list is open, and its content description switches
                // between Collapse and Expand to match.
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = if (expanded) "Collapse" else "Expand",
                    modifier = Modifier.padding(start = 8.dp).kmpTestTag("choiceListViewWithTextInputExpandIcon"),
                    tint = ModusTheme.colors.onSurface,
                )

                // The label text includes the current entry count; for example, three entries
                // under "Size" show as "Size (3)".
                FieldLabel(
                    uiText = "$label (${selectedEntries.size})",
                    id = "choiceListViewLabel",
                    isRequired = displayItem.mandatory,
                    hasContent = !displayItem.isReadOnlyView,
                    modifier = Modifier.weight(1f).padding(start = 4.dp),
                    onClick = {
                        if (showAddButton) {
                            // Tapping the label opens the add flow only when the add button is
                            // shown. Unlike the button, it does not check whether any dropdown
                            // items exist.
                            onClick()
                        }
                    }
                )

                if (showAddButton) {
                    // The add button always moves focus but starts the add flow only when
                    // displayItem has dropdown items. With a null or empty list, the tap does
                    // nothing further.
                    IconButton(
                        onClick = {
                            focusRequester.requestFocus()
                            if (!dropdownItems.isNullOrEmpty()) {
                                onClick()
                            }
                        },
                        modifier = Modifier.kmpTestTag("choiceListViewWithTextInputAddButton"),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = "Add",
                        )
                    }
                }
            }
            // Both conditions are needed because expanded can stay true after the last entry is
            // removed.
            if (expanded && selectedEntries.isNotEmpty()) {
                ChoiceListItems(
                    selectedEntries = selectedEntries,
                    onEntriesChanged = onEntriesChanged,
                    readOnly = readOnly,
                    isCreate = isCreate,
                    validateEntry = validateEntry,
                    onValidationMessage = onValidationMessage,
                    displayItem = displayItem,
                    getDescription = getDescription,
                )
            }
        }
    }
}

/**
 * Each entry becomes one card with an editable or read-only value on the right. Callers adjust the
 * spacing through rowItemModifier, cardContentHorizontalPadding and topPadding.
 */
@Composable
fun ChoiceListItems(
    selectedEntries: List<ChoiceWithInput>,
    onEntriesChanged: (List<ChoiceWithInput>) -> Unit,
    readOnly: Boolean,
    isCreate: Boolean,
    validateEntry: ((ChoiceWithInput, String, Boolean) -> String?)? = null,
    onValidationMessage: ((String) -> Unit)? = null,
    getDescription: (ChoiceWithInput) -> String? = { null },
    displayItem: TypeViewChoiceWithInputDisplayItem,
    rowItemModifier: Modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
    cardContentHorizontalPadding: Dp = 16.dp,
    topPadding: Dp = 0.dp
) {
    // Errors are keyed by entry id, or by list index when the id is null. The map is remembered
    // across recompositions but not saved, so error marks are lost if the composable is recreated.
    val entryErrors = remember { mutableStateMapOf<Any, String?>() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // This value is read from a composition local and passed as the third argument to
    // validateEntry, letting the validator decide whether negative numbers are acceptable.
    val allowNegativeStock = AllowNegativeStock.current
    // This is true only on an iOS phone, where the field uses a text keyboard instead of a number
    // keyboard.
    val isIphone = deviceType() == DeviceType.PHONE && PLATFORM_NAME == PlatformName.IOS

    // The list grows with its content up to 400dp and scrolls beyond that.
    Column(
        modifier = Modifier.fillMaxWidth()
            .heightIn(max = 400.dp)
            .verticalScroll(rememberScrollState())
            .kmpTestTag("choiceListViewWithTextInputEntries")
    ) {
        // The key combines id and position, so two entries with the same id still get distinct
        // keys. Deleting an entry shifts the positions, and therefore the keys, of every entry
        // after it.
        selectedEntries.forEachIndexed { index, entry ->
            key("${entry.id}_$index") {
                DeletableChoiceCard(
                    modifier = rowItemModifier,
                    tag = "choiceListViewWithTextInputCard_${entry.id}_$index",
                    leftContent = {
                        Column(
                            modifier = Modifier.weight(1f).padding(end = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // A missing display name shows as an empty line rather than hiding the
                            // title.
                            ModusText(
                                text = entry.displayName ?: "",
                                style = ModusTheme.typography.h5,
                                color = ModusTheme.colors.onSurface,
                                maxLines = 2
                            )
                            // A description appears only when getDescription returns text that is
                            // not blank. The default lambda returns null, so no description is
                            // shown.
                            getDescription(entry)?.let { description ->
                                if (description.isNotBlank()) {
                                    ModusText(
                                        text = description,
                                        style = ModusTheme.typography.body2,
                                        color = ModusTheme.colors.onSurfaceVariant,
                                        maxLines = 2
                                    )
                                }
                            }
                        }
                    },
                    infoContent = {
                        InfoComposable(text = entry.infoMessage)
                    },
                    trailingContent = {
                        if (readOnly) {
                            // Read-only values are shown with toString at the same 90dp width as
                            // the editable field, so both modes line up.
                            ModusText(
                                text = entry.input?.toString() ?: "",
                                style = ModusTheme.typography.h5,
                                modifier = Modifier.width(90.dp).padding(start = 8.dp),
                                color = ModusTheme.colors.onSurface
                            )
                        } else {
                            // Entries without an id are tracked by their position
                            val entryKey = entry.id ?: index
                            val keyboardType = if (isIphone) KeyboardType.Text else KeyboardType.Number
                            // The field shows entry.input, not local text, so what is displayed
                            // always comes from the caller's list.
                            ModusOutlineTextField(
                                value = entry.input?.toString() ?: "",
                                onValueChange = { newText ->
                                    val validationError = validateEntry?.invoke(entry, newText, allowNegativeStock)
                                    if (validateEntry != null) entryErrors[entryKey] = validationError

                                    if (validationError != null) {
                                        // Rejected text is not written back, so the field keeps
                                        // showing the previous value while the message is passed
                                        // to the caller.
                                        onValidationMessage?.invoke(validationError)
                                    } else {
                                        // Accepted text is converted to the stored type, placed at
                                        // this entry's index in a copy of the list, and sent up.
                                        // The original list is not modified here.
                                        val updatedValue = textToValue(newText, displayItem)
                                        val updated = selectedEntries.toMutableList()
                                        updated[index] = entry.copy(input = updatedValue)
                                        onEntriesChanged(updated)
                                    }
                                },
                                modifier = Modifier.width(90.dp).heightIn(min = 56.dp),
                                isError = entryErrors[entryKey] != null,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = keyboardType,
                                    imeAction = ImeAction.Done
                                ),
                                keyboardActions = KeyboardActions(
                                    onDone = { keyboardController?.hide() }
                                ),
                                singleLine = true
                            )
                        }
                    },
                    headerContent = {
                        entry.optionalHeaderMessage?.let {
                            // The header message is drawn only in read-only mode, even when an
                            // entry has one.
                            if (readOnly) {
                                ModusText(
                                    text = it,
                                    style = ModusTheme.typography.body2,
                                    modifier = Modifier.padding(16.dp),
                                    color = ModusTheme.colors.onSurfaceVariant,
                                )
                                // The divider is placed under the message so the header is
                                // visually separated from the padded body below.
                                Divider(
                                    modifier = Modifier.background(ModusTheme.colors.outline).fillMaxWidth(),
                                )
                            }
                        }
                    },
                    onDelete = {
                        val updated = selectedEntries.toMutableList()
                        updated.removeAt(index)
                        onEntriesChanged(updated)
                    },
                    testTag = "choiceListViewWithTextInputEntry_${entry.displayName}_$index",
                    isReadOnly = readOnly,
                    isCreate = isCreate,
                    contentHorizontalPadding = cardContentHorizontalPadding,
                    topPadding = topPadding,
                )
            }
        }
    }
}

/**
 * Builds the card. The optional header comes first, then a row with leftContent and
 * trailingContent at opposite ends, then an info-and-delete row. That last row appears only when
 * the card is editable and isCreate is true.
 */
@Composable
fun DeletableChoiceCard(
    modifier: Modifier = Modifier,
    tag: String,

    leftContent: @Composable RowScope.() -> Unit,
    infoContent: @Composable RowScope.() -> Unit,
    trailingContent: @Composable RowScope.() -> Unit,

    headerContent: @Composable ColumnScope.() -> Unit = {},

    onDelete: () -> Unit,

    testTag: String = tag,
    isReadOnly: Boolean,
    isCreate: Boolean,
    contentHorizontalPadding: Dp = 16.dp,
    topPadding: Dp = 0.dp,
) {
    val cardElevation = 2.dp
    val cardPadding = 16.dp

    // The caller's modifier comes first, then the surface background and padding. The bottom is
    // always 16dp, while the sides and top come from the parameters. The empty onClick means
    // tapping the card does nothing.
    ModusCard(
        modifier = modifier
            .background(ModusTheme.colors.surface)
            .padding(
                start = contentHorizontalPadding,
                top = topPadding,
                end = contentHorizontalPadding,
                bottom = 16.dp
            ),
        shape = ModusTheme.shapes.roundedCorner,
        border = null,
        cardElevation = cardElevation,
        tag = tag,
        onClick = { },
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The header sits outside the padded column so that it spans the full card width.
            headerContent()

            Column(
                modifier = Modifier.fillMaxWidth()
                    .padding(cardPadding)
                    .kmpTestTag(testTag),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    leftContent()
                    trailingContent()
                }
                // Info text and the delete button appear together, and only while creating. In
                // edit mode of existing items and in read-only mode, neither is shown.
                if (!isReadOnly && isCreate) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weighted box takes the remaining width, pushing the delete button to
                        // the end of the row.
                        Box(modifier = Modifier.weight(1f)) {
                            infoContent()
                        }
                        IconButton(
                            onClick = onDelete,
                            modifier = Modifier.kmpTestTag("choiceListViewAddButton"),
                        ) {
                            Icon(
                                imageVector = Icons.Default.Delete,
                                contentDescription = "Delete"
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun InfoComposable(text: String?) {
    // A null text draws nothing, while an empty string still draws a padded, empty text.
    if (text == null) return
    ModusText(
        text = text,
        style = ModusTheme.typography.body2,
        modifier = Modifier.padding(top = 4.dp),
        color = ModusTheme.colors.onSurfaceVariant
    )
}

// String inputs are kept as typed; other inputs are parsed as a whole number, blank meaning no value
private fun textToValue(text: String, displayItem: TypeViewChoiceWithInputDisplayItem): Any? {
    // A null inputFieldTypeIsString counts as not a string, so the text is parsed as a number. For
    // example, " 12 " becomes 12, a blank string becomes null, and "1.5" or "abc" also become null
    // because toLongOrNull fails.
    return if (displayItem.inputFieldTypeIsString == true) {
        text
    } else {
        if (text.isBlank()) null
        else text.trim().toLongOrNull()
    }
}

private val addIcon: (@Composable () -> Unit) = {
    Icon(
        painter = painterResource(resource = SharedRes.images.ic_add),
        contentDescription = text(resource = SharedRes.strings.add),
        tint = ModusTheme.colors.primary,
    )
}

private val emptyColumnContent: (@Composable ColumnScope.() -> Unit) = {}

private val deleteIcon: (@Composable () -> Unit) = {
    Icon(
        painter = painterResource(resource = SharedRes.images.delete),
        contentDescription = "deleteButton",
        tint = Color.Unspecified,
    )
}

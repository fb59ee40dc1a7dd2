/*
 * Renders an editable date or date-and-time field for one attribute and turns picker choices into
 * Instant values sent through onValueChanged. TypeViewDateComposable builds the display item and
 * publishes it, with the formatted text, through two composition locals. DateField,
 * DateFieldButton and DateFieldText read those locals, so they only work inside a provider of
 * both. A tap opens the date dialog, whose confirm either sends a UTC-midnight Instant for
 * date-only fields or opens the time dialog, whose confirm sends the date and time in the device
 * zone. formatDateTime shows the picked value when a confirm has just set its flag, and otherwise
 * shows the stored attribute value.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.errorIndicatorColor
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldTypeAttachmentIcons
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.kmp.util.StringUtils

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Holds the display item for the field. Reading it outside a provider throws, so DateField and
 * DateFieldText must run under the CompositionLocalProvider in TypeViewDateComposable or another
 * that supplies it.
 */
@Suppress("MagicNumber")
private val DisplayItemProvider = compositionLocalOf<TypeViewDateDisplayItem> {
    error("TypeViewDateDisplayItem Not Found!")
}
/**
 * Holds the text the date field shows, as produced by formatDateTime. It has no default and throws
 * when read without a provider.
 */
private val FormattedDateTimeProvider = compositionLocalOf<String> {
    error("FormattedDateTime Not Found!")
}
/**
 * Draws the field and both picker dialogs for one attribute. The chosen value leaves only through
 * onValueChanged, with the attribute column name and an Instant that is null when no date was
 * selected. onUiEvent is passed on to the attachment icons. With isDateOnly the time dialog is
 * skipped, and the value is midnight UTC of the picked day.
 */
@Suppress("MagicNumber", "LongMethod")
@Composable
internal fun TypeViewDateComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    isDateOnly: Boolean = false,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    val displayItem = attributeUiState.createDateDisplayItem(isDateOnly)
    // A compact window height switches both pickers to their space-saving layouts below.
    val isCompactHeight = calculateWindowSizeClass().heightSizeClass == WindowHeightSizeClass.Compact
    val displayMode = if (isCompactHeight) DisplayMode.Input else DisplayMode.Picker
    // Read-only views never show the error colouring or the error text, even when the display item
    // flags an error.
    val errorState = displayItem.showError && !displayItem.isReadOnlyView()
    // Shared by the label, the field button and the container, so a tap on the label or the button
    // moves focus to the focusable container.
    val focusRequester = remember { FocusRequester() }
    // Both states start at the current moment and are remembered across recompositions, so
    // reopening a dialog shows the last selection rather than today.
    val (datePickerState, timePickerState) = initDateTimePickerState()
    // Long.MIN_VALUE means nothing has been picked yet, and toInstant turns it into null.
    var pickedDate by remember { mutableStateOf(Long.MIN_VALUE) }
    // Stays null until a picker confirm. While it is null, toInstant returns null and
    // formatDateTime falls back to initialValue.
    var pickedTime by remember { mutableStateOf<LocalTime?>(null) }
    // Filled from displayItem.value during composition below. It is the text shown whenever no
    // fresh pick is being formatted.
    var initialValue by remember { mutableStateOf("") }
    // formatDateTime reads this flag and resets it.
    val isDateSelectedFromPicker = remember { mutableStateOf(false) }

    // Recomputed when pickedDate, pickedTime, initialValue or the flag changes, since all four are
    // snapshot state read inside this block or formatDateTime.
    val formattedDateTime by derivedStateOf {
        formatDateTime(
            pickedDate,
            pickedTime,
            initialValue,
            isDateSelectedFromPicker,
        )
    }

    // Saveable, so an open dialog stays open across a configuration change. The date confirm
    // clears showDatePicker in the same step that sets showTimePicker.
    var showDatePicker by rememberSaveable { mutableStateOf(false) }
    var showTimePicker by rememberSaveable { mutableStateOf(false) }

    // Everything drawn below reads the display item and the formatted text from these locals
    // instead of taking them as parameters.
    CompositionLocalProvider(
        DisplayItemProvider provides displayItem,
        FormattedDateTimeProvider provides formattedDateTime,
    ) {
        // An error tints the whole column, instructions and label included, with the error
        // container colour.
        Column(
            modifier = Modifier
                .background(
                    when {
                        errorState -> ModusTheme.colors.errorContainer
                        else -> backgroundColor
                    },
                )
                .padding(horizontal = 16.dp)
                .focusRequester(focusRequester)
                .focusable()
                .kmpTestTag("typeViewDateContainer"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Instructions(
                instructions = displayItem.instructions,
                testTag = "typeViewDateInstructions",
            )

            // Runs on each composition, so a new stored value from attributeUiState reaches the
            // fallback in formatDateTime.
            initialValue = displayItem.value
            // Clicking the label only requests focus; it does not open the picker.
            FieldLabel(
                label = displayItem.label,
                testTag = "typeViewDateLabel",
                isRequired = displayItem.mandatory,
                isInput = !displayItem.isReadOnlyView(),
                onLabelClick = {
                    focusRequester.requestFocus()
                },
            )

            // The description shows only when it is non-blank and StringUtils.compareIgnoreCase
            // reports that it differs from the label. A description that repeats the label is
            // therefore hidden.
            if (!StringUtils.getStringOrDefault(displayItem.description).isBlank() &&
                StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
            ) {
                ModusText(
                    text = displayItem.description ?: "",
                    modifier = Modifier
                        .padding(vertical = 4.dp),
                    color = ModusTheme.colors.onSurface,
                )
            }
            // SpaceBetween keeps the attachment icons at the end, while the field button takes the
            // remaining width through its weight.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Opening the date dialog also pulls focus to the container.
                DateField(
                    onClick = {
                        focusRequester.requestFocus()
                        showDatePicker = true
                    },
                )

                // attributeDefinitionId falls back to an empty string when the state has none.
                FieldTypeAttachmentIcons(
                    fieldSpecificCount = displayItem.fieldSpecificAttachments.getFieldSpecificAttachmentsCount(),
                    attributeColumnName = displayItem.attributeColumnName,
                    attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                    onUiEvent = onUiEvent,
                )
            }

            if (showDatePicker) {
                // Dismissing or cancelling only closes the dialog; pickedDate, pickedTime and the
                // last sent value stay as they were.
                DatePickerDialog(
                    modifier = Modifier.kmpTestTag("datePicker"),
                    onDismissRequest = {
                        showDatePicker = false
                    },
                    confirmButton = {
                        DialogConfirmButton(
                            onClick = {
                                showTimePicker = !isDateOnly
                                showDatePicker = false
                                if (isDateOnly) {
                                    // With no selection this falls back to Long.MIN_VALUE, so
                                    // the event carries a null value.
                                    pickedDate = datePickerState.selectedDateMillis ?: Long.MIN_VALUE
                                    // Midnight is stored as the time so formatDateTime has a
                                    // non-null time. It then formats the date at 00:00 in the
                                    // device zone.
                                    pickedTime = LocalTime(0, 0)
                                    // isDateOnly is true here, so the Instant is the picked day at
                                    // 00:00 UTC. Picking 1970-01-02 (86_400_000 ms) sends
                                    // 86_400_000 ms again, whatever the device zone.
                                    val value =
                                        toInstant(pickedDate, LocalTime(0, 0), isDateOnly)
                                    onValueChanged(
                                        AttributeEditorUiEvent.ValueChangedEvent(
                                            displayItem.attributeColumnName,
                                            value,
                                        ),
                                    )
                                    // Set after pickedDate and pickedTime, so the next evaluation
                                    // of formatDateTime shows the fresh pick instead of the stored
                                    // value.
                                    isDateSelectedFromPicker.value = true
                                }
                            },
                        )
                    },
                    dismissButton = {
                        DialogCancelButton(
                            onClick = { showDatePicker = false },
                        )
                    },
                    content = {
                        // Keep a chosen Input mode unless the height is compact
                        datePickerState.displayMode = if (!isCompactHeight &&
                            datePickerState.displayMode == DisplayMode.Input
                        ) {
                            DisplayMode.Input
                        } else {
                            // Example: in a tall window whose state is in Picker mode, this gives
                            // Picker. In a compact window it gives Input, whatever the state held.
                            displayMode
                        }
                        DatePicker(
                            state = datePickerState,
                            colors = DatePickerDefaults.colors(
                                dateTextFieldColors = TextFieldDefaults.colors(
                                    errorIndicatorColor = errorIndicatorColor,
                                    errorTextColor = errorIndicatorColor,
                                    errorSupportingTextColor = errorIndicatorColor,
                                    errorLabelColor = errorIndicatorColor,
                                ),
                            ),
                            // Don't show mode toggle in compact mode
                            showModeToggle = !isCompactHeight,
                        )
                    },
                )
            }

            // Reached only for date-and-time fields, after the date dialog is confirmed. Its
            // confirm combines the date still held in datePickerState with the chosen hour and
            // minute.
            if (showTimePicker) {
                // The confirm here calls toInstant without isDateOnly, so the time is read in the
                // device zone, unlike the UTC date-only path.
                AlertDialog(
                    modifier = Modifier.kmpTestTag("timePicker"),
                    onDismissRequest = {
                        showTimePicker = false
                    },
                    confirmButton = {
                        DialogConfirmButton(
                            onClick = {
                                showTimePicker = false
                                pickedDate = datePickerState.selectedDateMillis ?: Long.MIN_VALUE
                                pickedTime = LocalTime(
                                    timePickerState.hour,
                                    timePickerState.minute,
                                )
                                val value = toInstant(pickedDate, pickedTime)
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        displayItem.attributeColumnName,
                                        value,
                                    ),
                                )
                                isDateSelectedFromPicker.value = true
                            },
                        )
                    },
                    dismissButton = {
                        DialogCancelButton(
                            onClick = { showTimePicker = false },
                        )
                    },
                    title = {
                        ModusText(text = "Select Time", style = ModusTheme.typography.h2)
                    },
                    text = {
                        TimePicker(
                            state = timePickerState,
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight(),
                            colors = TimePickerDefaults.colors(
                                periodSelectorSelectedContainerColor = ModusTheme.colors.primary,
                                periodSelectorSelectedContentColor = ModusTheme.colors.onPrimary,
                            ),
                            layoutType = if (isCompactHeight) {
                                // In a compact height the clock is laid out sideways, and the
                                // dialog is freed from the platform default width.
                                TimePickerLayoutType.Horizontal
                            } else {
                                TimePickerLayoutType.Vertical
                            },
                        )
                    },
                    properties = DialogProperties(
                        usePlatformDefaultWidth = !isCompactHeight,
                    ),
                )
            }

            // The test tag embeds the label, so date fields with different labels get distinct
            // tags.
            FieldErrorText(
                errorText = displayItem.errorText,
                testTag = "${displayItem.label}-dateFieldErrorText",
                showError = errorState,
            )
        }
    }
}

/**
 * Chooses the text for the field. When the flag is set, it clears it and returns
 * DateUtilsJvm.format of the picked date and time in the device zone, if both convert and
 * formatting gives a result. In every other case it returns initialValue, or an empty string for
 * null.
 */
@Suppress("MagicNumber")
private fun formatDateTime(
    pickedDate: Long,
    pickedTime: LocalTime?,
    initialValue: String?,
    isDateSelectedFromPicker: MutableState<Boolean>,
): String {
    val instant = toInstant(pickedDate, pickedTime)
    // Converting back in the device zone undoes the zone used by toInstant, so a pick of 14:30
    // formats as 14:30 on the same day, for times that exist in that zone.
    val pickerDate = instant?.toLocalDateTime(TimeZone.currentSystemDefault())
    if (isDateSelectedFromPicker.value) {
        // Cleared before formatting, so a later evaluation without a new confirm returns the
        // stored value.
        isDateSelectedFromPicker.value = false

        if (pickerDate != null) {
            DateUtilsJvm.format(pickerDate)?.let {
                return it
            }
        }
    }
    // Otherwise fall back to the stored value
    return initialValue.orEmpty()
}

/**
 * Combines a picker date in epoch milliseconds with a wall-clock time into an Instant. The result
 * is null when the date is unset or the time is null. isDateOnly makes UTC the zone for the
 * combination; otherwise the device zone is used, so the same inputs give different Instants on
 * devices in different zones.
 */
fun toInstant(
    pickedDate: Long,
    pickedTime: LocalTime?,
    isDateOnly: Boolean = false,
): Instant? {
    // The picker reports a day as milliseconds at UTC midnight, so reading it in UTC gives the
    // picked calendar date in any device zone. For example, 86_400_000 gives 1970-01-02. Only an
    // unset selection (Long.MIN_VALUE) gives no Instant; days on or before 1970-01-01 convert
    // like any other.
    val pickedDate = Instant.fromEpochMilliseconds(pickedDate)
        .takeIf { pickedDate != Long.MIN_VALUE }
        ?.toLocalDateTime(timeZone = TimeZone.UTC)
        ?.date

    // Both nested lets must succeed, so a null time gives null even with a valid date.
    return pickedDate?.let {
        pickedTime?.let {
            val displayFormatLocalDateTime = LocalDateTime(pickedDate, pickedTime)
            return@let if (isDateOnly) {
                // Indicates whether to use UTC time zone for date-only representation.
                displayFormatLocalDateTime.toInstant(TimeZone.UTC)
            } else {
                // Example: date 1970-01-02 and 09:00 in a zone at UTC+2 give 1970-01-02T07:00Z.
                displayFormatLocalDateTime.toInstant(TimeZone.currentSystemDefault())
            }
        }
    }
}

/**
 * Creates remembered picker states preset to now. The date state takes today's device-zone date,
 * expressed as UTC midnight to match the date picker's milliseconds. The time state takes the
 * current device-zone hour and minute, on a 12-hour clock.
 */
@Suppress("MagicNumber")
@Composable
private fun initDateTimePickerState(): Pair<DatePickerState, TimePickerState> {
    // The current time is read on every composition, but the remembered states keep their first
    // values, so the presets reflect when the field was first composed.
    val today = Clock.System.now()
    val todayDate: LocalDate = today.toLocalDateTime(TimeZone.currentSystemDefault()).date
    // Taking the date in the device zone first means a device ahead of UTC, just after local
    // midnight, presets its local day rather than the UTC day, which is still the previous one.
    val startOfDayMillis = todayDate.atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()

    return Pair(
        rememberDatePickerState(initialSelectedDateMillis = startOfDayMillis),
        rememberTimePickerState(
            initialHour = today.toLocalDateTime(TimeZone.currentSystemDefault()).hour,
            initialMinute = today.toLocalDateTime(TimeZone.currentSystemDefault()).minute,
            is24Hour = false,
        ),
    )
}

/**
 * Read-only fields show plain text with no click handling; editable ones show the button that
 * opens the date dialog.
 */
@Composable
private fun RowScope.DateField(onClick: () -> Unit) {
    val displayItem = DisplayItemProvider.current
    if (displayItem.isReadOnlyView()) {
        DateFieldText()
    } else {
        DateFieldButton(onClick)
    }
}

/**
 * A 48 dp outlined box that takes the row's leftover width through weight(1f). It shows the same
 * text as the read-only view.
 */
@Suppress("MagicNumber")
@Composable
private fun RowScope.DateFieldButton(onClick: () -> Unit) {
    OutlinedButton(
        modifier = Modifier.Companion
            .fillMaxWidth()
            .height(48.dp)
            .weight(1f)
            .kmpTestTag("typeViewDateButton"),
        onClick = onClick,
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = ModusTheme.colors.surface.copy(
                alpha = 0.99f,
            ),
        ),
        border = BorderStroke(1.dp, ModusTheme.colors.onSurfaceVariant),
        contentPadding = PaddingValues(horizontal = 5.dp),
        content = { DateFieldText() },
    )
}

/**
 * Shows the text published through FormattedDateTimeProvider, left-aligned across the full width.
 * It reads both locals, so it throws when called outside a provider of either.
 */
@Suppress("MagicNumber", "UnusedParameter")
@Composable
internal fun RowScope.DateFieldText() {
    val formattedDateTime = FormattedDateTimeProvider.current
    val displayItem = DisplayItemProvider.current
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .kmpTestTag("typeViewDateText"),
            text = formattedDateTime,
            style = ModusTheme.typography.body2,
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
        )
    }
}

/**
 * OK button shared by both dialogs; the caller's onClick decides what confirming does.
 */
@Suppress("MagicNumber")
@Composable
private fun ColumnScope.DialogConfirmButton(onClick: () -> Unit) {
    TextButton(
        modifier = Modifier.kmpTestTag("dialogConfirmButton"),
        onClick = onClick,
        content = {
            ModusText(
                text = "OK",
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.primary,
            )
        },
    )
}

/**
 * Cancel button shared by both dialogs; every caller here passes a handler that only hides its
 * dialog.
 */
@Suppress("MagicNumber")
@Composable
private fun ColumnScope.DialogCancelButton(onClick: () -> Unit) {
    TextButton(
        modifier = Modifier.kmpTestTag("dialogCancelButton"),
        onClick = onClick,
        content = {
            ModusText(
                text = "Cancel",
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.primary,
            )
        },
    )
}

/*
 * Renders a date or date-time attribute field, either editable or read-only, and turns dialog
 * picks into value-change events. TypeViewDateComposable builds the display item and publishes it,
 * with the formatted text, through two composition locals. It hosts a date dialog and, unless
 * isDateOnly is set, a following time dialog. Confirming the last dialog converts the picked
 * UTC-midnight millis and the optional time through toInstant, then sends a ValueChangedEvent
 * keyed by the attribute column name. formatDateTime derives the read-only text from the picks,
 * the item's stored value and a one-shot flag that the confirm handlers set.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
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
import com.welvavex.kmp.util.StringUtils
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toDeprecatedInstant
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlin.time.ExperimentalTime

/**
 * Holds the current display item for the private field composables; the default throws, so any
 * read outside the CompositionLocalProvider in TypeViewDateComposable fails at runtime.
 */
@OptIn(ExperimentalTime::class)
private val DisplayItemProvider =
    compositionLocalOf<TypeViewDateDisplayItem> { error("TypeViewDateDisplayItem Not Found!") }

/**
 * Carries the text shown in the read-only view; like DisplayItemProvider, it has no usable default
 * and must be provided.
 */
@OptIn(ExperimentalTime::class)
private val FormattedDateTimeProvider =
    compositionLocalOf<String> { error("FormattedDateTime Not Found!") }

/**
 * Draws the field and owns all picker state; the value is never stored here but reported through
 * onValueChanged, while onUiEvent is only forwarded to the attachment icons. With isDateOnly the
 * flow ends at the date dialog; otherwise confirming the date opens the time dialog, which sends
 * the value.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class, ExperimentalTime::class)
@Composable
fun TypeViewDateComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    isDateOnly: Boolean = false,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    val displayItem = attributeUiState.createDateDisplayItem(isDateOnly)
    val windowSizeClass = calculateWindowSizeClass()
    val isHeightCompact = windowSizeClass.heightSizeClass == WindowHeightSizeClass.Compact
    // Compact height selects the text-input date entry, which fits short windows; taller windows
    // default to the calendar grid.
    val displayMode = if (isHeightCompact) DisplayMode.Input else DisplayMode.Picker
    // Read-only views never get the error background or error state, even when the display item
    // reports an error.
    val showErrorBackground = displayItem.showError && !displayItem.isReadOnlyView
    val focusRequester = remember { FocusRequester() }
    // Both states come from remember-style factories, so the current time read inside only matters
    // on first composition.
    val (datePickerState, timePickerState) = initDateTimePickerState()
    // Long.MIN_VALUE means no date has been picked yet; toInstant relies on this.
    var pickedDate by remember { mutableStateOf(Long.MIN_VALUE) }
    // Set only by the time dialog's confirm handler, so in date-only mode it stays null.
    var pickedTime by remember { mutableStateOf<LocalTime?>(null) }
    // Mirrors displayItem.value and is rewritten on every composition, so the derived text can
    // fall back to the stored value.
    var initialValue by remember { mutableStateOf("") }
    // Passed to formatDateTime as the MutableState itself rather than its value, because
    // formatDateTime clears it after using it once.
    val isDateSelectedFromPicker = remember { mutableStateOf(false) }
    // Recomputes when any state read inside changes; with no pick confirmed it equals
    // initialValue.
    val formattedDateTime by remember {
        derivedStateOf {
            formatDateTime(pickedDate, pickedTime, initialValue, isDateSelectedFromPicker)
        }
    }

    // Dialog visibility uses rememberSaveable, unlike the picked values above, which use plain
    // remember.
    var showDatePicker by rememberSaveable { mutableStateOf(false) }
    var showTimePicker by rememberSaveable { mutableStateOf(false) }

    CompositionLocalProvider(
        DisplayItemProvider provides displayItem,
        FormattedDateTimeProvider provides formattedDateTime,
    ) {
        Column(
            modifier =
                Modifier
                    .background(
                        if (showErrorBackground) ModusTheme.colors.errorContainer
                        else backgroundColor,
                    )
                    .padding(horizontal = 16.dp)
                    .focusRequester(focusRequester)
                    .focusable()
                    .kmpTestTag("typeViewDateContainer"),
        ) {
            Instructions(displayItem.instructions, "typeViewDateInstructions")

            // Written during composition; because initialValue is state, a changed item value
            // reaches formattedDateTime.
            initialValue = displayItem.value

            FieldLabel(
                text = displayItem.label,
                testTag = "typeViewDateLabel",
                isMandatory = displayItem.mandatory,
                isEnabled = displayItem.isReadOnlyView == false,
                onClick = { focusRequester.requestFocus() },
            )

            // The description line is skipped when blank or null, or when compareIgnoreCase
            // against the label returns 0, e.g. label "Start" with description "start".
            val hasDescription =
                StringUtils.getStringOrDefault(displayItem.description)
                    .isNotBlank() &&
                    StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
            if (hasDescription) {
                ModusText(
                    text = displayItem.description ?: "",
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = ModusTheme.colors.onSurface,
                )
            }

            Row(modifier = Modifier.fillMaxWidth()) {
                // Focus moves to the container before the dialog opens, the same as a click on the
                // label.
                DateField(
                    onClick = {
                        focusRequester.requestFocus()
                        showDatePicker = true
                    },
                )
                // The attachment icons follow the weighted date button, which takes whatever row
                // width the icons leave.
                FieldTypeAttachmentIcons(
                    getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments),
                    displayItem.attributeColumnName,
                    attributeUiState.attributeDefinitionId ?: "",
                    onUiEvent,
                )
            }

            if (showDatePicker) {
                DatePickerDialog(
                    onDismissRequest = { showDatePicker = false },
                    modifier = Modifier.kmpTestTag("datePicker"),
                    dismissButton = {
                        DialogCancelButton(onClick = { showDatePicker = false })
                    },
                    confirmButton = {
                        DialogConfirmButton(
                            onClick = {
                                showTimePicker = !isDateOnly
                                showDatePicker = false
                                if (isDateOnly) {
                                    // No selection becomes Long.MIN_VALUE, which toInstant treats
                                    // as no date, so a null value is sent.
                                    pickedDate = datePickerState.selectedDateMillis ?: Long.MIN_VALUE
                                    // Date-only values are built at midnight and converted in UTC,
                                    // so a selection of 86_400_000 ms (1970-01-02) sends
                                    // 1970-01-02T00:00Z whatever the device zone.
                                    val dateSelected =
                                        toInstant(pickedDate, LocalTime(0, 0, 0), isDateOnly)
                                    onValueChanged(
                                        AttributeEditorUiEvent.ValueChangedEvent(
                                            displayItem.attributeColumnName,
                                            dateSelected,
                                        ),
                                    )
                                    // On this path pickedTime is still null, so formatDateTime's
                                    // toInstant yields null and the text it returns is
                                    // initialValue while it clears the flag.
                                    isDateSelectedFromPicker.value = true
                                }
                            },
                        )
                    },
                ) {
                    // Runs on each composition of the dialog. In a tall window a user's switch to
                    // text input is kept and any other mode is reset to the calendar. In a compact
                    // window Input is always set, and the mode toggle below is hidden.
                    if (isHeightCompact == false &&
                        datePickerState.displayMode == DisplayMode.Input
                    ) {
                        datePickerState.displayMode = DisplayMode.Input
                    } else {
                        datePickerState.displayMode = displayMode
                    }

                    DatePicker(
                        state = datePickerState,
                        showModeToggle = isHeightCompact == false,
                        colors =
                            DatePickerDefaults.colors(
                                dateTextFieldColors =
                                    TextFieldDefaults.colors(
                                        errorTextColor = errorIndicatorColor,
                                        errorIndicatorColor = errorIndicatorColor,
                                        errorLabelColor = errorIndicatorColor,
                                        errorSupportingTextColor = errorIndicatorColor,
                                    ),
                            ),
                    )
                }
            }

            // Shown only after a date confirm when isDateOnly is false; this dialog sends the
            // value for the date-time case.
            if (showTimePicker) {
                // The confirm handler re-reads the date picker state, so the date from the
                // previous dialog is combined with the chosen hour and minute and converted in the
                // device zone; a missing date selection sends null.
                AlertDialog(
                    onDismissRequest = { showTimePicker = false },
                    modifier = Modifier.kmpTestTag("timePicker"),
                    dismissButton = {
                        DialogCancelButton(onClick = { showTimePicker = false })
                    },
                    confirmButton = {
                        DialogConfirmButton(
                            onClick = {
                                showTimePicker = false
                                pickedDate = datePickerState.selectedDateMillis ?: Long.MIN_VALUE
                                pickedTime =
                                    LocalTime(
                                        hour = timePickerState.hour,
                                        minute = timePickerState.minute,
                                    )

                                val dateSelected = toInstant(pickedDate, pickedTime)
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        displayItem.attributeColumnName,
                                        dateSelected,
                                    ),
                                )
                                isDateSelectedFromPicker.value = true
                            },
                        )
                    },
                    text = {
                        TimePicker(
                            state = timePickerState,
                            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                            colors =
                                TimePickerDefaults.colors(
                                    periodSelectorSelectedContainerColor = ModusTheme.colors.primary,
                                    periodSelectorSelectedContentColor = ModusTheme.colors.onPrimary,
                                ),
                            layoutType =
                                if (isHeightCompact) {
                                    // The horizontal layout suits short windows; with
                                    // usePlatformDefaultWidth turned off below, the dialog may
                                    // grow wider than the platform default.
                                    TimePickerLayoutType.Horizontal
                                } else {
                                    TimePickerLayoutType.Vertical
                                },
                        )
                    },
                    title = {
                        Text(
                            text = stringResource(SharedRes.strings.select_date_time),
                        )
                    },
                    properties =
                        DialogProperties(
                            usePlatformDefaultWidth = !isHeightCompact,
                        ),
                )
            }

            // The error text is drawn in the error state only under the same condition as the red
            // background, so read-only views never show it as an error.
            FieldErrorText(
                errorText = displayItem.errorText,
                testTag = "dateFieldErrorText",
                errorState = showErrorBackground,
            )
        }
    }
}

/**
 * Chooses the read-only text. Only while the flag is set, right after a picker confirm, is the
 * picked instant formatted in the device zone by DateUtilsJvm.format. The flag is cleared on that
 * read, so any later call without a new pick returns initialValue. A missing date or time also
 * falls back to initialValue, and a null initialValue becomes an empty string.
 */
@OptIn(ExperimentalTime::class)
private fun formatDateTime(
    pickedDate: Long,
    pickedTime: LocalTime?,
    initialValue: String?,
    isDateSelectedFromPicker: MutableState<Boolean>,
): String {
    // if date or time is manually edited work with existing initialValue
    val dateSelected = toInstant(pickedDate, pickedTime)
    // The instant is read back in the device zone, which matches toInstant's path when isDateOnly
    // is false.
    val selectedDateHolder = dateSelected?.toLocalDateTime(TimeZone.currentSystemDefault())

    return if (isDateSelectedFromPicker.value) {
        isDateSelectedFromPicker.value = false

        selectedDateHolder?.let { DateUtilsJvm.format(it) } ?: (initialValue ?: "")
    } else {
        initialValue ?: ""
    }
}

/**
 * Combines a date-picker millis value and a time into an instant, returning null when either part
 * is missing. With isDateOnly the date and time are taken as UTC. Otherwise they are the device's
 * wall-clock time, so 1970-01-02 10:30 in a UTC+2 zone gives 1970-01-02T08:30Z.
 */
@OptIn(ExperimentalTime::class)
fun toInstant(
    pickedDate: Long,
    pickedTime: LocalTime?,
    isDateOnly: Boolean = false,
): Instant? {
    // Long.MIN_VALUE counts as "no date", so a missing selection yields null; a pick on or before
    // the epoch day is converted like any other.
    val date =
        if (pickedDate != Long.MIN_VALUE) {
            val instant = Instant.fromEpochMilliseconds(pickedDate)
            // The millis are read in UTC because picker selections are UTC midnight; reading
            // 86_400_000 in a UTC-5 zone would give 1970-01-01 instead of 1970-01-02.
            instant.toLocalDateTime(TimeZone.UTC).date
        } else {
            null
        }
    val time = pickedTime ?: null

    return if (date != null && time != null) {
        val localDateTime = LocalDateTime(date, time)
        if (isDateOnly) {
            // toDeprecatedInstant converts the result to the kotlinx.datetime.Instant type that
            // this function declares; the other branch does the same.
            localDateTime.toInstant(TimeZone.UTC).toDeprecatedInstant() // Return UTC instant
        } else {
            localDateTime.toInstant(TimeZone.currentSystemDefault()).toDeprecatedInstant()
        }
    } else {
        null // One or both are not selected
    }
}

/**
 * Initializes the state for date and time pickers.
 * This function uses [rememberDatePickerState] and [rememberTimePickerState] to create states for
 * selecting a date and time.
 * The date picker state starts with the current instant selected.
 * The time picker state is initialized with the current hour and minute without 24-hour format.
 *
 * @return A [Pair] containing the initialized [DatePickerState] and [TimePickerState].
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalTime::class)
@Composable
private fun initDateTimePickerState(): Pair<DatePickerState, TimePickerState> {
    // A single clock read feeds both states, so the initial date and time come from the same
    // moment.
    val initialInstantDate = Clock.System.now()
    // Today's date in the device zone is encoded as UTC midnight millis, the form that DatePicker
    // selections use and toInstant expects. At 00:30 local time in UTC+2 (22:30 UTC the day
    // before), the local date is still the one selected.
    val datePickerState =
        rememberDatePickerState(
            initialSelectedDateMillis =
                initialInstantDate.toLocalDateTime(TimeZone.currentSystemDefault()).date
                    .atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds(),
        )
    val timePickerState =
        rememberTimePickerState(
            initialInstantDate.toLocalDateTime(TimeZone.currentSystemDefault()).hour,
            initialInstantDate.toLocalDateTime(TimeZone.currentSystemDefault()).minute,
            false,
        )
    return Pair(datePickerState, timePickerState)
}

/**
 * Read-only items show the formatted text; editable items get an icon-only button that opens the
 * date dialog.
 */
@Composable
private fun RowScope.DateField(onClick: () -> Unit) {
    val displayItem = DisplayItemProvider.current

    if (displayItem.isReadOnlyView) {
        DateFieldText()
    } else {
        DateFieldButton(
            onClick = onClick,
        )
    }
}

/**
 * A composable function that displays a button which when clicked, opens a date picker dialog.
 * @param onClick A lambda function that gets called when the button is clicked.
 */
@Composable
private fun RowScope.DateFieldButton(onClick: () -> Unit) {
    val buttonShape = RoundedCornerShape(4.dp)

    val colors =
        ButtonDefaults.outlinedButtonColors(
            containerColor = ModusTheme.colors.surface.copy(alpha = 0.99f),
        )
    val border =
        BorderStroke(
            width = 1.dp,
            color = ModusTheme.colors.onSurfaceVariant,
        )
    val paddingValue = PaddingValues(horizontal = 5.dp)

    // weight(1f) makes the button share the row with the attachment icons, taking the width they
    // leave.
    OutlinedButton(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .weight(weight = 1f)
                .kmpTestTag("typeViewDateButton"),
        shape = buttonShape,
        colors = colors,
        border = border,
        contentPadding = paddingValue,
        onClick = onClick,
        content = { Icon(painterResource(SharedRes.images.ic_calender), contentDescription = null) },
    )
}

/**
 * Shows the formatted text left-aligned across the full row width; it reads both composition
 * locals, so it only works inside TypeViewDateComposable's provider.
 */
@Composable
private fun RowScope.DateFieldText() {
    val dateTimeFormatted = FormattedDateTimeProvider.current
    val displayItem = DisplayItemProvider.current
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            modifier = Modifier.fillMaxWidth().kmpTestTag("typeViewDateText"),
            text = dateTimeFormatted,
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
            style = ModusTheme.typography.body2,
        )
    }
}

/**
 * The ColumnScope receiver comes from the enclosing Column in TypeViewDateComposable, because the
 * dialog slots are declared inside it; the scope itself is not used for layout.
 */
@Composable
private fun ColumnScope.DialogConfirmButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogConfirmButton"),
        content = { Text("Ok") },
    )
}

/**
 * Follows the same receiver rule as DialogConfirmButton; each cancel handler only hides its dialog
 * and leaves picks and the sent value unchanged.
 */
@Composable
private fun ColumnScope.DialogCancelButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogCancelButton"),
        content = { Text("Cancel") },
    )
}

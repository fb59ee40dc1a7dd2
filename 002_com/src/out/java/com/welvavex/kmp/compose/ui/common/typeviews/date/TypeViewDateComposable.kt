/*
 * Renders a date or date-time attribute field, either as read-only text or as a button that opens
 * Material 3 picker dialogs, and reports each confirmed pick as a ValueChangedEvent string.
 * TypeViewDateComposable builds a display item from the attribute state and publishes it, along
 * with the formatted display text, through two composition locals that DateField and DateFieldText
 * read. Confirming the date dialog either sends the value at once in date-only mode or opens a
 * time dialog whose confirmation combines both picker states. toInstant joins picked epoch millis
 * and a LocalTime into an Instant. formatDateTime chooses between that freshly picked value and
 * displayItem.value for display.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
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
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Neither local has a usable default, so reading one outside the CompositionLocalProvider in
 * TypeViewDateComposable throws through error. DateField and DateFieldText both depend on them, so
 * they only work when called inside that provider.
 */
private val DisplayItemProvider = compositionLocalOf<TypeViewDateDisplayItem> { error("TypeViewDateDisplayItem Not Found!") }
/**
 * Carries the string from formatDateTime, provided again on each recomposition of
 * TypeViewDateComposable.
 */
private val FormattedDateTimeProvider = compositionLocalOf<String> { error("FormattedDateTime Not Found!") }

/**
 * Lays out instructions, label, an optional description, the field row with attachment icons, the
 * two dialogs and the error text in one column. onUiEvent only reaches FieldTypeAttachmentIcons,
 * and picked values go out only through onValueChanged. isDateOnly picks the single-dialog flow
 * that stores UTC midnight.
 */
@Suppress("KMPComposeViewModelInjection")
@Composable
fun TypeViewDateComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    isDateOnly: Boolean = false,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    val displayItem = createDateDisplayItem(uiState = attributeUiState, isDateOnly = isDateOnly)
    // A compact window height switches the date picker to text input, hides its mode toggle, and
    // uses a vertical time picker inside a dialog that is not limited to the platform default
    // width.
    val isCompactHeight = calculateWindowSizeClass().heightSizeClass == WindowHeightSizeClass.Compact
    val displayMode = if (isCompactHeight) DisplayMode.Input else DisplayMode.Picker
    // A read-only view never shows the error background or error text, even when showError is set.
    val errorState = displayItem.showError && !displayItem.isReadOnlyView
    // Requested from the label and the button clicks so that the focusable container takes focus
    // before a dialog opens.
    val focusRequester = remember { FocusRequester() }

    // Each picker keeps its own state across dialog openings, so reopening a dialog shows the last
    // selection rather than the current time.
    val (datePickerState, timePickerState) = initDateTimePickerState()

    // Long.MIN_VALUE stands for "no date picked", which toInstant turns into null.
    val pickedDate = remember { mutableStateOf(Long.MIN_VALUE) }
    // While this is null, toInstant returns null and formatDateTime falls back to initialValue.
    val pickedTime = remember { mutableStateOf<LocalTime?>(null) }
    // Overwritten with displayItem.value during every composition of the column content, so the
    // fallback text always follows the attribute's current value.
    val initialValue = remember { mutableStateOf("") }
    // formatDateTime resets this flag to false after reading it. The picked value is shown in
    // place of initialValue only while it is true.
    val isDateSelectedFromPicker = remember { mutableStateOf(false) }
    // Reading .value runs formatDateTime, which reads all four states and clears the picker flag.
    // For example, after a confirm that sets the flag, the first read returns the picked value,
    // and later reads return initialValue again.
    val formattedDateTime = derivedStateOf { formatDateTime(pickedDate.value, pickedTime.value, initialValue.value, isDateSelectedFromPicker) }

    // Saved with rememberSaveable, so an open dialog stays open after recreation, while the picked
    // values above use plain remember and are lost.
    val showDatePicker = rememberSaveable { mutableStateOf(false) }
    val showTimePicker = rememberSaveable { mutableStateOf(false) }

    // The error container colour replaces backgroundColor only when errorState is true. The
    // focusable and focusRequester pair lets the field take focus programmatically.
    val modifier =
        Modifier
            .background(color = if (errorState) ModusTheme.colors.errorContainer else backgroundColor)
            .padding(horizontal = 16.dp)
            .focusRequester(focusRequester)
            .focusable()
            .kmpTestTag("typeViewDateContainer")

    // Both values are provided freshly on each recomposition, so DateFieldText always reads the
    // formatted string computed in this pass.
    CompositionLocalProvider(
        values =
            arrayOf(
                DisplayItemProvider provides displayItem,
                FormattedDateTimeProvider provides formattedDateTime.value,
            ),
        content = {

            Column(
                modifier = modifier,
                content = {
                    Instructions(
                        instructions = displayItem.instructions,
                        testTag = "typeViewDateInstructions",
                    )
                    initialValue.value = displayItem.value
                    FieldLabel(
                        label = displayItem.label,
                        testTag = "typeViewDateLabel",
                        mandatory = displayItem.mandatory,
                        showLabelMark = displayItem.isReadOnlyView.not(),
                        onFieldLabelClicked = { focusRequester.requestFocus() },
                    )
                    if (StringUtils.getStringOrDefault(displayItem.description).isNotBlank() &&
                        StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
                    ) {
                        // Reached only when the description is non-blank and differs from the
                        // label ignoring case, so a description that just repeats the label is
                        // hidden.
                        ModusText(
                            text = displayItem.description ?: "",
                            modifier = Modifier.padding(vertical = 4.dp),
                            color = ModusTheme.colors.onSurface,
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        content = {
                            DateField(onClick = {
                                focusRequester.requestFocus()
                                showDatePicker.value = true
                            })
                            val fieldSpecificAttachmentsCount: Int =
                                displayItem.fieldSpecificAttachments.getFieldSpecificAttachmentsCount()
                            val fieldName = displayItem.attributeColumnName
                            val fieldId = attributeUiState.attributeDefinitionId.orEmpty()
                            FieldTypeAttachmentIcons(
                                fieldSpecificAttachmentsCount = fieldSpecificAttachmentsCount,
                                fieldName = fieldName,
                                fieldId = fieldId,
                                onUiEvent = onUiEvent,
                            )
                        },
                    )
                    if (showDatePicker.value) {
                        // Confirming only copies the selection when the button is pressed.
                        // Cancelling or dismissing leaves pickedDate and pickedTime unchanged but
                        // keeps the selection in datePickerState.
                        DatePickerDialog(
                            onDismissRequest = { showDatePicker.value = false },
                            confirmButton = {
                                DialogConfirmButton(
                                    onClick = {
                                        if (isDateOnly) {
                                            // If nothing is selected this becomes Long.MIN_VALUE,
                                            // toInstant returns null, and an empty string is sent
                                            // as the new value.
                                            pickedDate.value = datePickerState.selectedDateMillis ?: Long.MIN_VALUE
                                            // A non-null time is required, because toInstant
                                            // returns null whenever the time is null.
                                            pickedTime.value = LocalTime(0, 0)
                                            // Marks the next formatDateTime read to show this pick
                                            // instead of initialValue.
                                            isDateSelectedFromPicker.value = true
                                            // The value is built in UTC and read back in UTC, so
                                            // the device zone cannot shift it: picker millis for
                                            // UTC midnight of day D become D at 00:00, which is
                                            // what gets formatted.
                                            val pickedDateFormattedString =
                                                toInstant(pickedDate.value, LocalTime(0, 0), isDateOnly = true)
                                                    ?.toLocalDateTime(TimeZone.UTC)
                                                    ?.let { DateUtilsJvm.format(localDateTime = it) }
                                                    .orEmpty()
                                            // The event is sent even when the string is empty, for
                                            // example when the picker has no selection.
                                            onValueChanged(
                                                AttributeEditorUiEvent.ValueChangedEvent(
                                                    column = displayItem.attributeColumnName,
                                                    value = pickedDateFormattedString,
                                                ),
                                            )
                                            // The dialog closes only after the event has been
                                            // sent.
                                            showDatePicker.value = false
                                        } else {
                                            // Without date-only mode, confirming the date closes
                                            // this dialog and opens the time dialog. The date is read from
                                            // datePickerState again when the time is confirmed.
                                            showDatePicker.value = false
                                            // pickedDate is not written here. The time dialog's
                                            // confirm reads datePickerState itself.
                                            showTimePicker.value = true
                                        }
                                    },
                                )
                            },
                            modifier = Modifier.kmpTestTag("datePicker"),
                            dismissButton = {
                                DialogCancelButton(
                                    onClick = { showDatePicker.value = false },
                                )
                            },
                            content = {
                                datePickerState.displayMode = displayMode
                                DatePicker(
                                    state = datePickerState,
                                    showModeToggle = isCompactHeight.not(),
                                    title = null,
                                    headline = null,
                                )
                            },
                        )
                    }
                    if (showTimePicker.value) {
                        // On confirm, the date comes from datePickerState and the hour and minute
                        // from timePickerState. The LocalDateTime is turned into an Instant in the
                        // system zone and converted back in the same zone, so picking day D and
                        // 14:30 sends D 14:30 as wall-clock time. If the date selection is null,
                        // an empty string is sent.
                        AlertDialog(
                            onDismissRequest = { showTimePicker.value = false },
                            confirmButton = {
                                DialogConfirmButton(
                                    onClick = {
                                        pickedDate.value = datePickerState.selectedDateMillis ?: Long.MIN_VALUE
                                        pickedTime.value =
                                            LocalTime(
                                                hour = timePickerState.hour,
                                                minute = timePickerState.minute,
                                            )
                                        isDateSelectedFromPicker.value = true
                                        val pickedDateFormattedString =
                                            toInstant(pickedDate.value, pickedTime.value)
                                                ?.toLocalDateTime(TimeZone.currentSystemDefault())
                                                ?.let { DateUtilsJvm.format(localDateTime = it) }
                                                .orEmpty()
                                        onValueChanged(
                                            AttributeEditorUiEvent.ValueChangedEvent(
                                                column = displayItem.attributeColumnName,
                                                value = pickedDateFormattedString,
                                            ),
                                        )
                                        showTimePicker.value = false
                                    },
                                )
                            },
                            dismissButton = {
                                DialogCancelButton(
                                    onClick = { showTimePicker.value = false },
                                )
                            },
                            title = {
                                ModusText(text = "Select Time")
                            },
                            text = {
                                TimePicker(
                                    state = timePickerState,
                                    layoutType =
                                        if (!isCompactHeight) {
                                            // Outside compact height, the library picks its
                                            // default layout for the current configuration.
                                            TimePickerDefaults.layoutType()
                                        } else {
                                            // In compact height, the vertical layout is forced.
                                            TimePickerLayoutType.Vertical
                                        },
                                )
                            },
                            modifier = Modifier.kmpTestTag("timePicker"),
                            properties = DialogProperties(usePlatformDefaultWidth = isCompactHeight.not()),
                        )
                    }

                    FieldErrorText(
                        errorText = displayItem.errorText,
                        testTag = "dateFieldErrorText",
                        hasError = errorState,
                    )
                },
            )
        },
    )
}

/**
 * Has a side effect: when the flag is true, it consumes the flag and returns the picked value. If
 * toInstant yields null, it still falls back to initialValue.
 */
private fun formatDateTime(
    pickedDate: Long,
    pickedTime: LocalTime?,
    initialValue: String?,
    isDateSelectedFromPicker: MutableState<Boolean>,
): String {
    // Called without isDateOnly, so a date-only pick is interpreted at midnight in the system zone
    // here.
    val instant = toInstant(pickedDate, pickedTime)
    // Converting back in the system zone undoes the conversion made in toInstant, so for most
    // picks the formatted text shows the picked day and time unchanged.
    val displayFormatLocalDateTime = instant?.toLocalDateTime(TimeZone.currentSystemDefault())
    return if (isDateSelectedFromPicker.value) {
        // Resetting the flag here means the picked text is returned for a single read only.
        isDateSelectedFromPicker.value = false
        displayFormatLocalDateTime?.let { DateUtilsJvm.format(localDateTime = it) } ?: initialValue.orEmpty()
    } else {
        // Without a fresh pick, the text is always displayItem.value, or empty when it is null.
        initialValue.orEmpty()
    }
}

/**
 * Returns null unless pickedDate is not Long.MIN_VALUE and pickedTime is non-null. The date part is taken
 * in UTC. The time is applied in UTC when isDateOnly is true and in the system zone otherwise.
 */
fun toInstant(pickedDate: Long, pickedTime: LocalTime?, isDateOnly: Boolean = false): Instant? {
    // Both parts stay null unless their inputs are present, and the null check below then returns
    // null.
    var localDate: LocalDate? = null
    var localTime: LocalTime? = null
    // Long.MIN_VALUE means no date has been picked, so toInstant returns null. Dates on or before
    // the epoch are converted like any other.
    if (pickedDate != Long.MIN_VALUE) {
        // The picker reports UTC midnight, so reading the date in UTC gives the picked day. Any
        // time-of-day part of the millis is dropped.
        localDate = Instant.fromEpochMilliseconds(pickedDate).toLocalDateTime(TimeZone.UTC).date
    }

    if (pickedTime != null) {
        localTime = pickedTime
    }

    // The date and time are combined only when both are present. Otherwise the result is null.
    return if (localDate != null && localTime != null) {
        val displayFormatLocalDateTime = LocalDateTime(localDate, localTime)
        if (isDateOnly) {
            // Date-only values are anchored to UTC, matching the UTC read-back in the date-only
            // confirm handler.
            displayFormatLocalDateTime.toInstant(TimeZone.UTC)
        } else {
            // Other values are anchored to the device zone.
            displayFormatLocalDateTime.toInstant(TimeZone.currentSystemDefault())
        }
    } else {
        null
    }
}

/**
 * Builds the date and time picker states from one shared Clock reading, so both start from the
 * same moment.
 */
@Composable
private fun initDateTimePickerState(): Pair<DatePickerState, TimePickerState> {
    // Both states start from this instant only on first composition, because the remember calls
    // keep their first values. The date is today's local date at UTC midnight, as the picker reads
    // it, and the hour and minute are read in the system zone. The false flag asks for a 12-hour
    // clock.
    val currentTime = Clock.System.now()
    // The caller destructures this as (date, time).
    return Pair(
        rememberDatePickerState(
            currentTime.toLocalDateTime(TimeZone.currentSystemDefault()).date
                .atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
        ),
        rememberTimePickerState(
            currentTime.toLocalDateTime(TimeZone.currentSystemDefault()).hour,
            currentTime.toLocalDateTime(TimeZone.currentSystemDefault()).minute,
            false,
        ),
    )
}

/**
 * Chooses the field body from the provided display item: plain text in a read-only view, otherwise
 * a clickable button.
 */
@Composable
private fun RowScope.DateField(onClick: () -> Unit) {
    val displayItem = DisplayItemProvider.current
    // Both branches are Unit, so returning the if expression returns Unit.
    return if (displayItem.isReadOnlyView) {
        DateFieldText()
    } else {
        DateFieldButton(onClick)
    }
}

/**
 * weight(1f) makes the button take the row width that FieldTypeAttachmentIcons leaves free. The
 * height is fixed at 48 dp.
 */
@Composable
private fun RowScope.DateFieldButton(onClick: () -> Unit) {
    val modifier =
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .weight(1f)
            .kmpTestTag(testTag = "typeViewDateButton")
    // The button shows only CalendarIcon. The formatted date text is rendered only through
    // DateFieldText in a read-only view.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors =
            ButtonDefaults.outlinedButtonColors(
                containerColor = ModusTheme.colors.surface.copy(0.99f),
            ),
        border = BorderStroke(1.dp, ModusTheme.colors.onSurfaceVariant),
        contentPadding = PaddingValues(horizontal = 5.dp),
        content = {
            CalendarIcon()
        },
    )
}

/**
 * Shows the formatted string from the composition local, so it must be called under the provider
 * set up in TypeViewDateComposable.
 */
@Composable
internal fun RowScope.DateFieldText() {
    val formattedDateTime = FormattedDateTimeProvider.current
    val displayItem = DisplayItemProvider.current
    // The inner Row gives the Text a RowScope of its own. fillMaxWidth with TextAlign.Start keeps
    // the text left-aligned across the whole field.
    Row(verticalAlignment = Alignment.Top) {
        Text(
            text = formattedDateTime,
            modifier = Modifier.fillMaxWidth().kmpTestTag("typeViewDateText"),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
            style = ModusTheme.typography.body2,
        )
    }
}

/**
 * Shared by both dialogs as the confirm action. The click handler carries all the logic, and this
 * composable only draws a text button tagged for tests.
 */
@Composable
internal fun ColumnScope.DialogConfirmButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogConfirmButton"),
        content = {
            ModusText(text = "Confirm")
        },
    )
}

/**
 * Shared cancel action. Each dialog passes a handler that only hides it, so nothing picked is
 * written.
 */
@Composable
internal fun ColumnScope.DialogCancelButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogCancelButton"),
        content = {
            ModusText(text = "Cancel")
        },
    )
}

/*
 * Renders an editable date or date-time attribute field: instructions, a label, an optional
 * description, a button or read-only text for the value, attachment icons and error text. Tapping
 * the button opens a Material3 DatePickerDialog, and confirming it either sends a date-only value
 * at once or opens a TimePicker dialog whose confirm sends the combined value through
 * onValueChanged as a ValueChangedEvent. The picked millis and time live in remembered state and
 * become an Instant through Long.toInstant. formatDateTime chooses between the freshly picked
 * value and the attribute's current value for display. The display item and formatted text reach
 * the nested field composables through two composition locals provided around the column.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.ProvidableCompositionLocal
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
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Has no usable default, so reading it outside the CompositionLocalProvider in
 * TypeViewDateComposable throws; DateField and DateFieldText rely on being called inside that
 * provider.
 */
private val DisplayItemProvider: ProvidableCompositionLocal<TypeViewDateDisplayItem> =
    compositionLocalOf {
        error("TypeViewDateDisplayItem Not Found!")
    }

/**
 * Also throws when read without a provider; it carries the text that DateFieldText shows in
 * read-only views.
 */
private val FormattedDateTimeProvider: ProvidableCompositionLocal<String> =
    compositionLocalOf {
        error("FormattedDateTime Not Found!")
    }

@Composable
fun TypeViewDateComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    isDateOnly: Boolean = false,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    // Rebuilt on every recomposition from the current attribute state, so label, value, error and
    // read-only flags follow the latest AttributeUiState.
    val displayItem = attributeUiState.createDateDisplayItem(isDateOnly)
    // Compact window height switches the date picker to text input and the time picker to a
    // horizontal layout, and hides the date picker's mode toggle.
    val isCompactHeight = calculateWindowSizeClass().heightSizeClass == WindowHeightSizeClass.Compact
    val displayMode = if (isCompactHeight) DisplayMode.Input else DisplayMode.Picker
    // Errors are suppressed in read-only views; this one flag drives both the error background and
    // FieldErrorText.
    val errorState = displayItem.showError && !displayItem.isReadOnlyView()
    val focusRequester = remember { FocusRequester() }
    // Both picker states start at the current local date and time and survive recomposition, so
    // they keep the user's last selection between dialog openings.
    val (datePickerState, timePickerState) = initDateTimePickerState()
    // Long.MIN_VALUE means no date has been picked, and toInstant maps it to null.
    var pickedDate by remember { mutableStateOf(Long.MIN_VALUE) }
    // Stays null until a picker is confirmed; date-only values set it to midnight.
    var pickedTime: LocalTime? by remember { mutableStateOf(null) }
    // Fallback display text; it is overwritten with displayItem.value during composition of the
    // column below.
    val initialValue = remember { mutableStateOf("") }
    // One-shot flag set by a picker confirm; formatDateTime reads it and resets it to false.
    val isDateSelectedFromPicker = remember { mutableStateOf(false) }
    // Recomputed when pickedDate, pickedTime or the two MutableState values it reads change. With
    // no picker confirm yet, pickedTime is null, toInstant returns null and the text is
    // initialValue.
    val formattedDateTime by derivedStateOf {
        formatDateTime(
            pickedDate,
            pickedTime,
            initialValue.value,
            isDateSelectedFromPicker,
        )
    }
    // Saved across configuration changes, so an open dialog reopens after recreation; the picked
    // values above use plain remember and do not survive recreation.
    var showDatePicker by rememberSaveable { mutableStateOf(value = false) }
    var showTimePicker by rememberSaveable { mutableStateOf(value = false) }

    // Supplies the values that DateField and DateFieldText read, since those composables take no
    // parameters for them.
    CompositionLocalProvider(
        DisplayItemProvider provides displayItem,
        FormattedDateTimeProvider provides formattedDateTime,
    ) {
        // The focusRequester on this column lets the label tap and the date button move focus to
        // the whole field.
        Column(
            modifier =
                Modifier
                    .background(if (errorState) ModusTheme.colors.errorContainer else backgroundColor)
                    .padding(horizontal = 16.dp)
                    .focusRequester(focusRequester)
                    .focusable()
                    .kmpTestTag("typeViewDateContainer"),
        ) {
            Instructions(
                displayItem.instructions,
                "typeViewDateInstructions",
            )
            // Written on every composition of this column, so the fallback text always matches the
            // attribute's stored value.
            initialValue.value = displayItem.value
            // The label's click handler is remembered once and only requests focus for this field;
            // the fourth argument is false in read-only views.
            FieldLabel(
                displayItem.label,
                "typeViewDateLabel",
                displayItem.mandatory,
                !displayItem.isReadOnlyView(),
                remember {
                    { focusRequester.requestFocus() }
                },
            )
            // The description is shown only when it is non-blank and compareIgnoreCase does not
            // return 0 against the label.
            if (StringUtils.getStringOrDefault(displayItem.description)
                    .isNotBlank() && StringUtils.compareIgnoreCase(
                    displayItem.description,
                    displayItem.label,
                ) != 0
            ) {
                ModusText(
                    text = displayItem.description ?: "",
                    color = ModusTheme.colors.onSurface,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Focus is requested before the dialog opens, so the field is marked as the active
                // one.
                DateField {
                    focusRequester.requestFocus()
                    showDatePicker = true
                }
                // Attachment icons share the row with the date field, which takes the remaining
                // width through its weight.
                val attachmentsCount: Int =
                    displayItem.fieldSpecificAttachments.getFieldSpecificAttachmentsCount()
                FieldTypeAttachmentIcons(
                    attachmentsCount,
                    displayItem.attributeColumnName,
                    attributeUiState.attributeDefinitionId ?: "",
                    onUiEvent,
                )
            }

            // Date picker dialog; dismissing it or pressing cancel only closes it, and neither
            // sends a value nor changes the picked state.
            if (showDatePicker) {
                DatePickerDialog(
                    modifier = Modifier.kmpTestTag("datePicker"),
                    onDismissRequest =
                        remember(showDatePicker) {
                            { showDatePicker = false }
                        },
                    confirmButton = {
                        DialogConfirmButton(
                            onClick =
                                remember(
                                    showTimePicker,
                                    isDateOnly,
                                    showDatePicker,
                                    onValueChanged,
                                    datePickerState,
                                    displayItem,
                                    isDateSelectedFromPicker,
                                ) {
                                    {
                                        // For date-time fields this confirm only hands over to the
                                        // time picker. No value is sent until the time is
                                        // confirmed, so cancelling the time picker leaves the
                                        // attribute unchanged.
                                        showTimePicker = !isDateOnly
                                        showDatePicker = false
                                        if (isDateOnly) {
                                            // With no selection this falls back to Long.MIN_VALUE,
                                            // which toInstant turns into a null instant in the event.
                                            pickedDate = datePickerState.selectedDateMillis ?: Long.MIN_VALUE
                                            // Date-only values use midnight, and toInstant with
                                            // isDateOnly anchors it to UTC. A selection of
                                            // 86_400_000 becomes 1970-01-02T00:00Z in any system
                                            // zone.
                                            pickedTime = LocalTime(0, 0)
                                            val pickedInstant =
                                                pickedDate.toInstant(LocalTime(0, 0), isDateOnly)
                                            onValueChanged(
                                                AttributeEditorUiEvent.ValueChangedEvent(
                                                    displayItem.attributeColumnName,
                                                    pickedInstant,
                                                ),
                                            )
                                            // Set after the event, so the next formatDateTime run
                                            // shows the picked date instead of initialValue.
                                            isDateSelectedFromPicker.value = true
                                        }
                                    }
                                },
                        )
                    },
                    dismissButton = {
                        DialogCancelButton {
                            showDatePicker = false
                        }
                    },
                ) {
                    // Compact height forces Input. Otherwise the current mode is kept: Picker
                    // stays Picker (displayMode is Picker there), and Input chosen by the user
                    // through the toggle stays Input.
                    datePickerState.displayMode =
                        if (isCompactHeight || datePickerState.displayMode != DisplayMode.Input) {
                            displayMode
                        } else {
                            DisplayMode.Input
                        }
                    // Error colours for the text input come from errorIndicatorColor, so invalid
                    // typed dates use the theme's error indicator.
                    DatePicker(
                        state = datePickerState,
                        colors =
                            DatePickerDefaults.colors(
                                dateTextFieldColors =
                                    TextFieldDefaults.colors(
                                        errorIndicatorColor = errorIndicatorColor,
                                        errorTextColor = errorIndicatorColor,
                                        errorSupportingTextColor = errorIndicatorColor,
                                        errorLabelColor = errorIndicatorColor,
                                    ),
                            ),
                        showModeToggle = !isCompactHeight,
                    )
                }
            }

            // Time dialog opened only by the date confirm of a date-time field.
            if (showTimePicker) {
                AlertDialog(
                    modifier = Modifier.kmpTestTag("timePicker"),
                    onDismissRequest = { showTimePicker = false },
                    confirmButton = {
                        DialogConfirmButton(
                            {
                                showTimePicker = false
                                // The date is read again from datePickerState, because the date
                                // confirm did not store it in the date-time path.
                                pickedDate = datePickerState.selectedDateMillis ?: Long.MIN_VALUE
                                // The time is taken from the picker's hour and minute, so seconds
                                // are always zero.
                                pickedTime =
                                    LocalTime(timePickerState.hour, timePickerState.minute)
                                // Without isDateOnly the date and time are read in the system time
                                // zone. With date millis 86_400_000, a time of 09:30 and a zone of
                                // UTC+2, the event carries 1970-01-02T07:30Z.
                                val pickedInstant =
                                    pickedDate
                                        .toInstant(pickedTime)
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        displayItem.attributeColumnName,
                                        pickedInstant,
                                    ),
                                )
                                isDateSelectedFromPicker.value = true
                            },
                        )
                    },
                    dismissButton = {
                        DialogCancelButton {
                            showTimePicker = false
                        }
                    },
                    title = {},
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
                                if (isCompactHeight) {
                                    // A horizontal layout fits short windows; in that case the
                                    // dialog below is also not held to the platform default width.
                                    TimePickerLayoutType.Horizontal
                                } else {
                                    TimePickerLayoutType.Vertical
                                },
                        )
                    },
                    properties = DialogProperties(usePlatformDefaultWidth = !isCompactHeight),
                )
            }
            // The test tag includes the label, so each date field's error text can be told apart
            // in tests.
            FieldErrorText(
                displayItem.errorText,
                "${displayItem.label}-dateFieldErrorText",
                errorState,
            )
        }
    }
}

/**
 * Returns the picked value formatted by DateUtilsJvm only on the run that sees the flag set, and
 * resets the flag as it reads it. With no flag, or when the picked date or time is missing, it
 * returns initialValue, or an empty string when that is null.
 */
private fun formatDateTime(
    pickedDate: Long,
    pickedTime: LocalTime?,
    initialValue: String?,
    isDateSelectedFromPicker: MutableState<Boolean>,
): String {
    // Date-time values are converted in the system zone here even for date-only fields, whose
    // instant is then read back as a local date-time in the system zone.
    val instant = pickedDate.toInstant(pickedTime)
    val localDate = instant?.toLocalDateTime(TimeZone.currentSystemDefault())
    return if (isDateSelectedFromPicker.value) {
        isDateSelectedFromPicker.value = false
        localDate?.let { DateUtilsJvm.format(it) } ?: initialValue ?: ""
    } else {
        initialValue ?: ""
    }
}

// Combines the picked date (read as UTC) with the picked time; date-only values are anchored to UTC.
fun Long.toInstant(
    pickedTime: LocalTime?,
    isDateOnly: Boolean = false,
): Instant? {
    // Material3 DatePicker reports the selected day as midnight UTC, so the millis are read back
    // in UTC to recover that calendar day. Only Long.MIN_VALUE counts as no date. With
    // 86_400_000 the date is 1970-01-02. With time 09:30 and a system zone of UTC+2 the result is
    // 1970-01-02T07:30Z, or 1970-01-02T09:30Z when isDateOnly.
    val pickedDate = if (this != Long.MIN_VALUE) Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.UTC).date else null
    val pickedLocalTime = pickedTime ?: null
    return if (pickedDate != null && pickedLocalTime != null) {
        val pickedInstant = LocalDateTime(pickedDate, pickedLocalTime)
        var instant: Instant? =
            if (isDateOnly) {
                pickedInstant.toInstant(TimeZone.UTC)
            } else {
                pickedInstant.toInstant(TimeZone.currentSystemDefault())
            }
        instant
    } else {
        null
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun initDateTimePickerState(): Pair<DatePickerState, TimePickerState> {
    // The selection is today's local calendar day expressed as midnight UTC, which matches how
    // DatePicker reports days; a local day N days after the epoch gives N × 86_400_000.
    val now = Clock.System.now()
    return Pair(
        rememberDatePickerState(
            initialSelectedDateMillis =
                now.toLocalDateTime(TimeZone.currentSystemDefault())
                    .date
                    .atStartOfDayIn(TimeZone.UTC)
                    .toEpochMilliseconds(),
        ),
        rememberTimePickerState(
            now.toLocalDateTime(TimeZone.currentSystemDefault()).hour,
            now.toLocalDateTime(TimeZone.currentSystemDefault()).minute,
            false,
        ),
    )
}

/**
 * Read-only views show plain text; editable views show a button that opens the date picker.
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
 * Weight 1f makes the button take the row width left over after the attachment icons, at a fixed
 * 48 dp height.
 */
@Composable
private fun RowScope.DateFieldButton(onClick: () -> Unit) {
        OutlinedButton(
            onClick = onClick,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .weight(1f)
                    .kmpTestTag("typeViewDateButton"),
            shape = RoundedCornerShape(4.dp),
            colors =
                ButtonDefaults.outlinedButtonColors(
                    containerColor =
                        ModusTheme.colors.surface.copy(
                            alpha = 0.99f,
                        ),
                ),
            border =
                BorderStroke(
                    width = 1.dp,
                    color = ModusTheme.colors.onSurfaceVariant,
                ),
            contentPadding =
                PaddingValues(
                    horizontal = 5.dp,
                ),
        ) {
    }
}

/**
 * Shows the text from FormattedDateTimeProvider, which is formatDateTime's result for the current
 * state, aligned to the start.
 */
@Composable
fun RowScope.DateFieldText() {
    val formattedDateTime = FormattedDateTimeProvider.current
    val displayItem = DisplayItemProvider.current
    Row {
        Text(
            text = formattedDateTime,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .kmpTestTag("typeViewDateText"),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
            style = ModusTheme.typography.body2,
        )
    }
}

/**
 * Confirm action shared by the date and time dialogs; the test tag is the same for both.
 */
@Composable
private fun ColumnScope.DialogConfirmButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogConfirmButton"),
    ) {
    }
}

/**
 * Cancel action shared by both dialogs; callers only close their own dialog in it.
 */
@Composable
private fun ColumnScope.DialogCancelButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogCancelButton"),
    ) {
    }
}

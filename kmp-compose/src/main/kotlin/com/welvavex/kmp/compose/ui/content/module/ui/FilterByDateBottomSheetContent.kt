/*
 * Renders the body of a bottom sheet for editing a date filter, with quick-filter chips and
 * separate date and time buttons for a From and a To bound. The sheet works on a local copy of the
 * incoming FilterOption, the chip list, and two nullable Instants. LaunchedEffects copy each
 * change of a bound or of the chips back into that copy, and Done hands the copy to
 * onDateFilterApplied. Choosing a chip clears both bounds, and confirming a date or a time
 * deselects every chip, so the two ways of filtering never stay active together. A saveable
 * DateTimePickerState records which dialog is open and for which bound. The window height class
 * switches the dialogs to their text-input layouts.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.TimePicker
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toDeprecatedInstant
import kotlinx.datetime.toLocalDateTime
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import dev.icerock.moko.resources.ImageResource
import androidx.compose.material3.HorizontalDivider
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MaterialTheme.typography
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import dev.icerock.moko.resources.compose.stringResource
import kotlin.uuid.ExperimentalUuidApi
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalTime
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import com.welvavex.kmp.compose.theme.errorIndicatorColor

/**
 * Builds the whole filter sheet from two options: defaultFilterOption is used only by Reset, and
 * editableFilterOption seeds the working state once. The result leaves the sheet only through
 * onDateFilterApplied, when Done is pressed, so closing the sheet any other way drops the edits.
 */
@OptIn(
    ExperimentalMaterial3Api::class,
    ExperimentalMaterial3WindowSizeClassApi::class,
    ExperimentalLayoutApi::class
)
@Composable
fun FilterByDateBottomSheetContent(
    defaultFilterOption: FilterOption,
    editableFilterOption: FilterOption,
    onDateFilterApplied: (FilterOption) -> Unit,
    onHideBottomSheet: () -> Unit
) {
    // The remember call has no key, so the working copy is taken from editableFilterOption on
    // first composition only; a new argument passed while the sheet stays composed is not picked
    // up.
    var editableFilterOptionState by remember {
        mutableStateOf(editableFilterOption)
    }
    // A chip starts selected only when its localized title equals the stored dateQuickFilter
    // exactly; a null stored value selects none.
    var quickFiltersState by remember {
        mutableStateOf(getQuickFilters(editableFilterOptionState.dateQuickFilter))
    }
    // The bounds are held as Instants, with null meaning unbounded, while FilterOption keeps them
    // as epoch milliseconds; the effects below convert them back.
    var fromDateTime by remember {
        mutableStateOf(editableFilterOptionState.fromDate?.let { Instant.fromEpochMilliseconds(it) })
    }
    var toDateTime by remember {
        mutableStateOf(editableFilterOptionState.toDate?.let { Instant.fromEpochMilliseconds(it) })
    }
    // derivedStateOf recomputes the summary only when a bound changes. Both null gives the
    // all-dates text, both set gives "A - B", and a single bound gives "From - A" or "To - B",
    // each formatted in the system time zone.
    val selectedFromAndToDateTime by remember {
        derivedStateOf {
            when {
                fromDateTime == null && toDateTime == null -> {
                    text(SharedRes.strings.all_dates)
                }
                fromDateTime != null && toDateTime != null -> {
                    "${fromDateTime?.toLocalDateTime(
                        TimeZone.currentSystemDefault()
                    )
                        ?.let { DateUtilsJvm.format(it) }} - ${toDateTime?.toLocalDateTime(
                        TimeZone.currentSystemDefault()
                    )
                        ?.let { DateUtilsJvm.format(it) }}"
                }
                fromDateTime != null -> {
                    "${text(SharedRes.strings.from)} - ${fromDateTime?.toLocalDateTime(
                        TimeZone.currentSystemDefault()
                    )
                        ?.let { DateUtilsJvm.format(it) }}"
                }
                toDateTime != null -> {
                    "${text(SharedRes.strings.to)} - ${toDateTime?.toLocalDateTime(
                        TimeZone.currentSystemDefault()
                    )
                        ?.let { DateUtilsJvm.format(it) }}"
                }
                else -> {
                    ""
                }
            }
        }
    }
    // Saves the three fields as a positional list, and restore casts them back by index, so both
    // lambdas must keep the same order: showDatePicker, showTimePicker, dateType.
    val dateTimePickerStateSaver = listSaver<DateTimePickerState, Any?>(
        save = { listOf(it.showDatePicker, it.showTimePicker, it.dateType) },
        restore = { DateTimePickerState(it[0] as Boolean, it[1] as Boolean, it[2] as DATETYPE?) }
    )
    // Keeps the dialog state across configuration changes and process recreation through the saver
    // above, starting from DateTimePickerState's defaults.
    val dateTimePickerSavableState = rememberSaveable(stateSaver = dateTimePickerStateSaver) {
        mutableStateOf(DateTimePickerState())
    }
    // Assignments update the saveable state, so an open dialog survives recreation.
    var showDateTimePicker by dateTimePickerSavableState
    // Runs on first composition and again whenever the From instant changes, and writes it into
    // the working option as epoch millis, or null when the bound is cleared.
    LaunchedEffect(fromDateTime) {
        editableFilterOptionState = editableFilterOptionState.copy(
            fromDate = fromDateTime?.toEpochMilliseconds()
        )
    }
    // Same as the From effect, but it fills toDate.
    LaunchedEffect(toDateTime) {
        editableFilterOptionState = editableFilterOptionState.copy(
            toDate = toDateTime?.toEpochMilliseconds()
        )
    }
    // Stores the title of the first selected chip, or null when a manual date or time has
    // deselected all of them.
    LaunchedEffect(quickFiltersState) {
        editableFilterOptionState = editableFilterOptionState.copy(
            dateQuickFilter = quickFiltersState.find { it.isSelected }?.title
        )
    }
    // Compact height switches to keyboard input. The date picker loses its mode toggle, and the
    // time dialog drops the platform default width.
    val isCompactHeight =
        calculateWindowSizeClass().heightSizeClass == WindowHeightSizeClass.Compact
    val displayMode = if (isCompactHeight) {
        DisplayMode.Input
    } else {
        DisplayMode.Picker
    }
    // pickedDate holds the raw millis of the last date confirmed in the date dialog, and 0 stands
    // for none; the time dialog reads it only together with isDateSelectedFromPicker.
    var pickedDate by remember { mutableStateOf(0L) }
    var pickedTime by remember { mutableStateOf<String?>(null) }
    val initialValue by remember { mutableStateOf<String?>("") }
    // Set by the date dialog's confirm and cleared by the time dialog's confirm. While it is true
    // and pickedDate is non-zero, a time confirmation uses that picked day instead of the bound's
    // current day.
    val isDateSelectedFromPicker = mutableStateOf(false)
    // From and To each get their own picker states, seeded with the current local date and time,
    // so a selection made in one bound's dialog does not show up in the other's.
    val (fromDatePickerState, fromTimePickerState) = initDateTimePickerState()
    val (toDatePickerState, toTimePickerState) = initDateTimePickerState()
    val localFromDateTime = fromDateTime?.toLocalDateTime(TimeZone.currentSystemDefault())
    // When the bound is null this falls back to initialValue, an empty string, so both halves come
    // out empty and the buttons show their placeholder.
    val fromDateTimeString = localFromDateTime?.let { DateUtilsJvm.format(it) } ?: initialValue ?: ""
    // The formatted value holds the date and the time separated by a comma.
    val (fromDate, fromTime) = if (fromDateTimeString.isNotBlank()) {
        // Destructuring needs at least two comma-separated parts, so a formatted value "A, B"
        // gives date "A" and time "B". Any extra parts are ignored.
        fromDateTimeString.split(",").map { it.trim() }
    } else {
        // An empty string is kept as the value for both the date and the time, so neither button
        // has text.
        listOf(fromDateTimeString, fromDateTimeString)
    }
    // Mirrors the From derivation for the To bound, using the same system time zone and the same
    // fallback to an empty string.
    val localToDateTime = toDateTime?.toLocalDateTime(TimeZone.currentSystemDefault())
    val toDateTimeString = localToDateTime?.let { DateUtilsJvm.format(it) } ?: initialValue ?: ""
    // Splits the To value the same way, so it also needs a date part and a time part separated by
    // a comma.
    val (toDate, toTime) = if (toDateTimeString.isNotBlank()) {
        toDateTimeString.split(",").map { it.trim() }
    } else {
        listOf(toDateTimeString, toDateTimeString)
    }
    // The header uses the option's displayName, and falls back to the generic all-filters text
    // when that is null.
    val sheetTitle = editableFilterOptionState.displayName ?: text(
        SharedRes.strings.all_filters
    )
    // Lays out the header, a weighted middle section, and the Done button from top to bottom; the
    // dialogs are added last, inside the same column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.surface)
            .kmpTestTag("Date Filter SubList"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reset discards the edits: the option, both bounds and the chip selection all return
        // to defaultFilterOption.
        SheetHeaderView(
            sheetTitle = sheetTitle,
            onReset = {
                editableFilterOptionState = defaultFilterOption
                fromDateTime = defaultFilterOption.fromDate?.let { Instant.fromEpochMilliseconds(it) }
                toDateTime = defaultFilterOption.toDate?.let { Instant.fromEpochMilliseconds(it) }
                quickFiltersState = getQuickFilters(defaultFilterOption.dateQuickFilter)
            },
            onHideBottomSheet = onHideBottomSheet
        )
        // Separates the header row from the scrollable-looking filter body.
        Divider()
        // weight(1f) gives this section all the height left over by the header and footer, which
        // keeps the Done button at the bottom of the sheet.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(16.dp)
                .kmpTestTag("Date Filter SubList Container"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Summary bar showing the range text derived above, on a rounded background at least
            // 40dp tall.
            Row(
                modifier = Modifier
                    .background(ModusTheme.colors.background, RoundedCornerShape(4.dp))
                    .padding(horizontal = 10.dp)
                    .fillMaxWidth()
                    .heightIn(min = 40.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(SharedRes.images.ic_date),
                    contentDescription = "Date Filter Icon",
                    tint = ModusTheme.colors.onSurface
                )
                Spacer(modifier = Modifier.width(10.dp))
                ModusText(
                    text = selectedFromAndToDateTime,
                    style = ModusTheme.typography.h6,
                    modifier = Modifier.fillMaxWidth(),
                    color = ModusTheme.colors.onSurface
                )
            }
            Spacer(Modifier.height(16.dp))
            ModusText(
                text = text(SharedRes.strings.quick_filters),
                style = ModusTheme.typography.h6,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onSurfaceVariant
            )
            Spacer(Modifier.height(8.dp))
            // FlowRow wraps the chips onto new lines when they do not fit the width.
            FlowRow {
                // One chip per entry, in the order that getQuickFilters produces.
                quickFiltersState.forEach { quickFilter ->
                    FilterChip(
                        selected = quickFilter.isSelected,
                        onClick = {
                            quickFiltersState = quickFiltersState.map {
                                // Rebuilds the list so that only the clicked title is selected.
                                // Clicking an already selected chip leaves it selected, and
                                // clearing both bounds makes the chip the only active filter.
                                DateQuickFilters(it.title, it.title == quickFilter.title)
                            }
                            fromDateTime = null
                            toDateTime = null
                        },
                        label = { Text(quickFilter.title ?: "") },
                        modifier = Modifier.padding(end = 8.dp)
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            ModusText(
                text = text(SharedRes.strings.from),
                style = ModusTheme.typography.h6,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onSurfaceVariant
            )
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Each button replaces the whole dialog state with one flag and the bound it
                // targets, so the confirm handlers know which Instant to write.
                DateTimePickerButton(fromDate, SharedRes.images.ic_calender, "From - Date Filter Icon", onClick = {
                    showDateTimePicker = DateTimePickerState(
                        showDatePicker = true,
                        dateType = DATETYPE.FROM
                    )
                })
                // Opens the time dialog for the From bound; the button shows the time half of the
                // formatted From value.
                DateTimePickerButton(fromTime, SharedRes.images.ic_clock, "From - Time Filter Icon", onClick = {
                    showDateTimePicker = DateTimePickerState(
                        showTimePicker = true,
                        dateType = DATETYPE.FROM
                    )
                })
            }
            Spacer(Modifier.height(16.dp))
            ModusText(
                text = text(SharedRes.strings.to),
                style = ModusTheme.typography.h6,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onSurfaceVariant
            )
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Opens the date dialog for the To bound. The button label is the date half of the
                // formatted To value, or the placeholder when that is empty.
                DateTimePickerButton(toDate, SharedRes.images.ic_calender, "To - Date Filter Icon", onClick = {
                    showDateTimePicker = DateTimePickerState(
                        showDatePicker = true,
                        dateType = DATETYPE.TO
                    )
                })
                // Opens the time dialog for the To bound.
                DateTimePickerButton(toTime, SharedRes.images.ic_clock, "To - Time Filter Icon", onClick = {
                    showDateTimePicker = DateTimePickerState(
                        showTimePicker = true,
                        dateType = DATETYPE.TO
                    )
                })
            }
        }
        Divider()
        // The working option is applied first and the sheet hidden second, so the caller receives
        // the edits before the sheet closes.
        DoneButton(onClick = {
            onDateFilterApplied(editableFilterOptionState)
            onHideBottomSheet()
        }
        )
        // Bottom spacer whose height equals the top padding of the safe-content insets.
        Spacer(
            modifier = Modifier.fillMaxWidth().height(
                WindowInsets.safeContent.asPaddingValues().calculateTopPadding()
            )
        )
        // A FROM dateType picks the From state; any other value, including null, falls to the To
        // state.
        val datePickerState = if (showDateTimePicker.dateType == DATETYPE.FROM) {
            fromDatePickerState
        } else {
            toDatePickerState
        }

        // The dialog is shown only while showDatePicker is set. Dismissing it clears that flag
        // alone and keeps dateType.
        if (showDateTimePicker.showDatePicker) {
            DatePickerDialog(
                onDismissRequest = {
                    showDateTimePicker = showDateTimePicker.copy(showDatePicker = false)
                },
                confirmButton = {
                    TextButton(onClick = {
                        val selectedMillis = datePickerState.selectedDateMillis
                        if (selectedMillis != null) {
                            // Marks that a day was chosen here, so a time confirmed right
                            // afterwards lands on this day.
                            isDateSelectedFromPicker.value = true
                            // Keeps the raw picker millis for the time dialog, which decodes them
                            // as UTC in the same way.
                            pickedDate = selectedMillis
                            // The system zone is used to read the existing bound and to turn the
                            // new local date-time back into an instant.
                            val timeZone = TimeZone.currentSystemDefault()
                            // The picker reports the selected day as midnight UTC.
                            val date = Instant.fromEpochMilliseconds(selectedMillis).toLocalDateTime(TimeZone.UTC).date
                            // Decides which bound receives the result; this matches the dateType
                            // that was used to choose datePickerState.
                            val isFrom = showDateTimePicker.dateType == DATETYPE.FROM
                            // The bound's current local time is kept, so only the day changes.
                            val current = (if (isFrom) fromDateTime else toDateTime)?.toLocalDateTime(timeZone)
                            // Combines the picked day with the kept hour and minute, or 00:00 when
                            // the bound was null. For example, a From bound at 14:30 moved to
                            // another day stays at 14:30 on that day. The result is converted to
                            // the Instant type the state holds.
                            val picked = LocalDateTime(
                                date.year,
                                date.monthNumber,
                                date.dayOfMonth,
                                current?.hour ?: 0,
                                current?.minute ?: 0
                            ).toInstant(timeZone).toDeprecatedInstant()
                            // Writes the result into exactly one of the two bounds; the
                            // LaunchedEffect keyed on that bound then updates the working option.
                            if (isFrom) {
                                fromDateTime = picked
                            } else {
                                toDateTime = picked
                            }
                            // Any manual date deselects every chip, so the effect stores a null
                            // dateQuickFilter.
                            quickFiltersState = quickFiltersState.map { DateQuickFilters(it.title, false) }
                        }
                        showDateTimePicker = showDateTimePicker.copy(showDatePicker = false)
                    }) {
                        // Confirms the selection. With no selected millis it only closes the
                        // dialog and leaves the bound unchanged.
                        ModusText(
                            text(SharedRes.strings.ok),
                            color = ModusTheme.colors.interactive
                        )
                    }
                },
                modifier = Modifier.kmpTestTag("datePicker"),
                dismissButton = {
                    TextButton(onClick = {
                        showDateTimePicker = showDateTimePicker.copy(showDatePicker = false)
                    }) {
                        // Cancel closes the dialog without touching the bounds or the chips.
                        ModusText(
                            text(SharedRes.strings.cancel),
                            color = ModusTheme.colors.interactive
                        )
                    }
                }
            ) {
                // Pushes the current display mode into the remembered picker state each time the
                // dialog opens and whenever the height class changes, because the state otherwise
                // keeps its own mode.
                LaunchedEffect(displayMode) {
                    datePickerState.displayMode = displayMode
                }
                // The mode toggle is hidden in compact height, so the picker stays in text input
                // there.
                DatePicker(
                    state = datePickerState,
                    showModeToggle = !isCompactHeight
                )
            }
        }
        if (showDateTimePicker.showTimePicker) {
            // Uses the same FROM-or-else rule as the date dialog, so a null dateType edits the To
            // bound.
            val timePickerState = if (showDateTimePicker.dateType == DATETYPE.FROM) {
                fromTimePickerState
            } else {
                toTimePickerState
            }
            AlertDialog(
                onDismissRequest = {
                    showDateTimePicker = showDateTimePicker.copy(showTimePicker = false)
                },
                confirmButton = {
                    TextButton(onClick = {
                        val timeZone = TimeZone.currentSystemDefault()
                        val isFrom = showDateTimePicker.dateType == DATETYPE.FROM
                        val current = (if (isFrom) fromDateTime else toDateTime)?.toLocalDateTime(timeZone)
                        val date = if (isDateSelectedFromPicker.value && pickedDate != 0L) {
                            // A day confirmed in the date dialog wins. The millis are read as UTC
                            // because the picker reports the chosen day as midnight UTC, and a
                            // pickedDate of 0 counts as no pick.
                            Instant.fromEpochMilliseconds(pickedDate).toLocalDateTime(TimeZone.UTC).date
                        } else {
                            // Otherwise the bound keeps its own local day, or gets today's local
                            // day when it was null. For example, 17:45 confirmed for an unset To
                            // bound gives today at 17:45.
                            current?.date ?: Clock.System.now().toLocalDateTime(timeZone).date
                        }
                        val picked = LocalDateTime(
                            date.year,
                            date.monthNumber,
                            date.dayOfMonth,
                            timePickerState.hour,
                            timePickerState.minute
                        ).toInstant(timeZone).toDeprecatedInstant()
                        pickedTime = "${timePickerState.hour}:${timePickerState.minute}"
                        if (isFrom) {
                            // TimePickerState reports the hour as 0 to 23 even though the dial
                            // shows 12-hour time, so the LocalDateTime above receives a valid
                            // hour.
                            fromDateTime = picked
                        } else {
                            // Writes the To bound; as with a date, the chips are then deselected
                            // and the date-picked flag is reset for the next time edit.
                            toDateTime = picked
                        }
                        quickFiltersState = quickFiltersState.map { DateQuickFilters(it.title, false) }
                        isDateSelectedFromPicker.value = false
                        showDateTimePicker = showDateTimePicker.copy(showTimePicker = false)
                    }) {
                        // Confirms the time. The handler above builds the instant, deselects the
                        // chips and closes only the time dialog.
                        ModusText(
                            text(SharedRes.strings.ok),
                            color = ModusTheme.colors.interactive
                        )
                    }
                },
                modifier = Modifier.kmpTestTag("timePicker"),
                dismissButton = {
                    TextButton(onClick = {
                        showDateTimePicker = showDateTimePicker.copy(showTimePicker = false)
                    }) {
                        // Cancel closes the time dialog and leaves the bound and the date-picked
                        // flag as they were.
                        ModusText(
                            text(SharedRes.strings.cancel),
                            color = ModusTheme.colors.interactive
                        )
                    }
                },
                title = {
                    Text("Select time")
                },
                text = {
                    if (isCompactHeight) {
                        // Keyboard time entry, which is used when the window height is compact.
                        TimeInput(state = timePickerState)
                    } else {
                        // Clock-dial time picker, which is used for every other height class.
                        TimePicker(state = timePickerState)
                    }
                },
                properties = DialogProperties(
                    usePlatformDefaultWidth = !isCompactHeight
                )
            )
        }
    }
}

/**
 * Builds the five quick-filter chips in a fixed order from localized strings. The stored filter is
 * matched by its display text, so a title saved under another locale selects no chip.
 */
fun getQuickFilters(initialDateQuickFilter: String?): List<DateQuickFilters> {
    return listOf(
        text(SharedRes.strings.custom),
        text(SharedRes.strings.today),
        text(SharedRes.strings.yesterday),
        text(SharedRes.strings.this_week),
        text(SharedRes.strings.last_week)
    ).map {
        // Only an exact title match is selected. A stored Today text selects the second chip, and
        // a null or unknown value leaves all five unselected.
        DateQuickFilters(title = it, isSelected = it == initialDateQuickFilter)
    }
}

// Bordered, clickable row with a date label on the left and an icon tile on the right.
@Composable
fun DateTimePickerButton(
    text: String,
    imageResource: ImageResource,
    contentDescription: String,
    onClick: () -> Unit
) {
    // min and max are both 160dp, which fixes the width; the 48dp minimum height matches the icon
    // tile on the right.
    Row(
        modifier = Modifier
            .widthIn(min = 160.dp, max = 160.dp)
            .heightIn(min = 48.dp)
            .border(
                width = 1.dp,
                color = ModusTheme.colors.onSurface,
                shape = RoundedCornerShape(4.dp)
            )
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Date text
        Box(
            modifier = Modifier.weight(1f),
        ) {
            // An empty label shows the select-date placeholder in the muted colour, and any other
            // label uses the normal surface text colour.
            ModusText(
                text = text.ifEmpty { SharedRes.strings.select_date.text() },
                style = ModusTheme.typography.body2,
                modifier = Modifier.align(Alignment.Center),
                color = if (text.isEmpty()) {
                    ModusTheme.colors.onSurfaceContainerLowest
                } else {
                    ModusTheme.colors.onSurface
                }
            )
        }

        // Icon with tertiary background
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(
                    color = ModusTheme.colors.tertiary,
                    shape = RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 4.dp,
                        bottomStart = 0.dp,
                        bottomEnd = 4.dp
                    )
                )
        ) {
            // The icon sits centred in a 48dp tile whose right corners are rounded to match the
            // border.
            Icon(
                painter = painterResource(imageResource),
                contentDescription = contentDescription,
                modifier = Modifier.align(Alignment.Center),
                tint = ModusTheme.colors.onSurface
            )
        }
    }
}

/**
 * Header row that overlays three items in a Box: Reset on the start edge, the title in the centre,
 * and a close icon on the end edge.
 */
@Composable
private fun SheetHeaderView(
    sheetTitle: String,
    onReset: () -> Unit,
    onHideBottomSheet: () -> Unit,
) {
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("Date Filter SubList Header"),
        contentAlignment = Alignment.TopStart,
    ) {
        // Calls onReset, which restores the default option, both bounds and the chip selection
        // without applying them.
        ModusButton(
            text = text(resource = SharedRes.strings.reset),
            modifier = Modifier.align(Alignment.CenterStart).kmpTestTag("Date Filter SubList Reset Button"),
            style = ButtonStyle.TEXT_ONLY,
            onClick = onReset,
        )
        // Text heading
        ModusText(
            text = sheetTitle,
            style = ModusTheme.typography.h5,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface,
        )
        // Icon-only close button with an empty label; it calls onHideBottomSheet only, so the
        // edits are not applied.
        ModusButton(
            text = "",
            leadingIcon = SharedRes.images.close,
            modifier = Modifier.align(Alignment.CenterEnd).kmpTestTag("Date Filter SubList BottomSheet Close Button"),
            style = ButtonStyle.ICON_ONLY,
            size = ButtonSize.X_SMALL,
            onClick = onHideBottomSheet,
        )
    }
}

/**
 * Full-width 1dp line in the outline-variant colour, used above and below the filter body.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )
}

/**
 * Full-width primary button with side padding; the sheet passes it the apply-and-hide action.
 */
@Composable
private fun DoneButton(onClick: () -> Unit) {
    ModusButton(
        text = text(resource = SharedRes.strings.done),
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 12.dp,
                    end = 16.dp,
                    bottom = 6.dp,
                ).kmpTestTag("Date Filter Done Button"),
        style = ButtonStyle.PRIMARY,
        onClick = onClick,
    )
}

/**
 * Text button labelled with the confirm string and tagged for UI tests.
 */
@Composable
private fun DialogConfirmButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogConfirmButton"),
    ) {
        ModusText(
            text = text(resource = SharedRes.strings.confirm),
            style = ModusTheme.typography.h6,
        )
    }
}

/**
 * Text button labelled with the cancel string and tagged for UI tests.
 */
@Composable
private fun DialogCancelButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier.kmpTestTag("dialogCancelButton"),
    ) {
        ModusText(
            text = text(resource = SharedRes.strings.cancel),
            style = ModusTheme.typography.h6,
        )
    }
}

/**
 * Creates a remembered date and time picker pair; it is composable because it calls the remember
 * builders.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun initDateTimePickerState(): Pair<DatePickerState, TimePickerState> {
    // The clock is read on every call, but the remembered states keep the values from first
    // composition. For example, at 21:00 local in a zone five hours behind UTC, UTC is already on
    // the next day, so the local date is converted to UTC midnight to keep the picker on the local
    // day.
    val currentInstant: Instant = Clock.System.now()

    // The time picker starts at the current local hour and minute and is displayed in 12-hour
    // form.
    return Pair(
        // The date picker reads its millis as a UTC day, so it gets the local date at UTC midnight.
        rememberDatePickerState(
            initialSelectedDateMillis = currentInstant.toLocalDateTime(TimeZone.currentSystemDefault()).date
                .atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
        ),
        rememberTimePickerState(
            initialHour = currentInstant.toLocalDateTime(TimeZone.currentSystemDefault()).hour,
            initialMinute = currentInstant.toLocalDateTime(TimeZone.currentSystemDefault()).minute,
            is24Hour = false
        )
    )
}

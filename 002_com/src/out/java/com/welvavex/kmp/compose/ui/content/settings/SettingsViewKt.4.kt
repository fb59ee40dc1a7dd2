/*
 * Provides a settings bottom sheet for picking an interval, plus a numeric input check. The caller
 * owns the selection state: it passes the current selection's text in, and hears back through
 * onSelect, onDismiss and onReset. The sheet stores none of its own state apart from the list's
 * scroll position. validateDouble returns an error text, where an empty string means the input is
 * acceptable.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable

// Bottom sheet with a header row (reset, title, close) and a scrollable list of intervals.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IntervalSelectionSheet(
    currentSelection: String?,
    intervals: List<IntervalOption>,
    title: String,
    onSelect: (IntervalOption) -> Unit,
    onDismiss: () -> Unit,
    onReset: () -> Unit
) {
    // Swiping the sheet away or tapping outside it runs the same onDismiss callback as the close
    // icon, so callers see a single dismiss path.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // SpaceBetween puts Reset at the left edge and the close icon at the right edge,
                // with the title between them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tapping Reset only calls onReset and leaves the sheet open; clearing or
                    // re-highlighting depends on the caller updating currentSelection.
                    ModusText(
                        text = "Reset",
                        style = ModusTheme.typography.button1,
                        modifier = Modifier.clickable { onReset() },
                        color = ModusTheme.colors.primaryVariant,
                        textAlign = TextAlign.Center
                    )

                    Text(
                        text = title,
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.h5
                    )
                    IconButton(
                        onClick = onDismiss,
                        content = {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "Close"
                            )
                        }
                    )
                }
            }

            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp),
                color = ModusTheme.colors.outlineVariant
            )

            val scrollState = rememberScrollState()
            Scrollable(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                scrollState = scrollState
            ) {
                // An entry is highlighted when its toString() text equals currentSelection. A null
                // selection highlights nothing, and every entry with matching text is highlighted.
                intervals.forEach { interval ->
                    Text(
                        text = interval.toString(),
                        color = if (interval.toString() == currentSelection) {
                            ModusTheme.colors.primaryVariant
                        } else {
                            ModusTheme.colors.onSurface
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The selection is reported before the dismiss, so the caller
                                // receives the chosen value before it closes the sheet.
                                onSelect(interval)
                                onDismiss()
                            }
                    )
                }
            }
        }
    )
}

/**
 * Returns "" when the text is empty or parses to at least minValue; otherwise it returns
 * tooSmallMessage. For example, with minValue 1.0, "0.5" gives the message, "1.0" gives "" and
 * "abc" gives the message.
 */
fun validateDouble(
    value: String,
    minValue: Double,
    tooSmallMessage: String
): String = when {
    // Empty input is not reported as an error, so a cleared field shows no message.
    value.isEmpty() -> ""
    // Text that does not parse as a number also gets tooSmallMessage, because there is no separate
    // format message.
    value.toDoubleOrNull() == null -> tooSmallMessage
    // The comparison is strict, so a value exactly equal to minValue is accepted.
    value.toDouble() < minValue -> tooSmallMessage
    else -> ""
}

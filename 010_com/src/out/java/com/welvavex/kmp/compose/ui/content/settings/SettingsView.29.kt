package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable

/**
 * Builds a header with Reset, the title and a dismiss button, then a divider and a scrollable
 * interval list.
 */
@Composable
private fun ColumnScope.intervalSelectionSheetContent(
    title: String,
    intervals: List<String>,
    onSelect: (String) -> Unit,
    onReset: () -> Unit,
    onDismiss: () -> Unit,
    currentSelection: String,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModusText(
                text = "Reset",
                style = ModusTheme.typography.button1,
                modifier = Modifier.clickable(onClick = onReset),
                color = ModusTheme.colors.primaryVariant,
                textAlign = TextAlign.Center,
            )
            Text(
                text = title,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h5,
            )
            IconButton(
                content = {},
                onClick = onDismiss,
            )
        }
    }

    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )

    // Remembered so the list keeps its scroll position across recompositions.
    val scrollState = rememberScrollState()
    Scrollable(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        scrollState = scrollState,
        content = {
            intervalSelectionSheetScrollContent(
                intervals = intervals,
                onSelect = onSelect,
                onDismiss = onDismiss,
                currentSelection = currentSelection,
            )
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ValidatingDialog(
    onClose: () -> Unit,
    onValidate: (String) -> String,
    onConfirm: (String) -> Unit,
    alertDialogModifier: Modifier,
    title: String,
    closeButtonLabel: String,
    confirmButtonLabel: String
) {
    // Confirm starts disabled and is enabled only when the last validation returned a blank error
    // message, so an empty or never-validated entry cannot be confirmed.
    val isEnabled = remember { mutableStateOf(false) }
    val viewState = rememberViewState()
    // A blank string from onValidate means the input is valid; any other text is passed back as
    // the error to show.
    viewState(
        onSubmit = {
            if (isEnabled.value) {
                // Submitting closes the dialog before handing the current text to onConfirm, and
                // does nothing while validation has not passed.
                onClose()
                onConfirm(viewState.textFieldState.value)
            }
        },
        onValidate = { str ->
            val errorMessage = onValidate(str)
            isEnabled.value = errorMessage.isBlank()
            errorMessage
        }
    )

    // Dismiss requests are ignored, so tapping outside or pressing back does not close the dialog;
    // only the close button or a successful submit does.
    ModusAlertDialog(
        title = {
            ModusText(
                text = title,
                style = ModusTheme.typography.h5
            )
        },
        text = {
            ModusViewEditor(viewState = viewState)
        },
        onDismissRequest = { /** no-op */ },
        modifier = alertDialogModifier,
        actions = {
            Row {
                ModusTextButton(
                    content = {
                        ModusText(
                            text = closeButtonLabel,
                            style = ModusTheme.typography.button1
                        )
                    },
                    onClick = { onClose() }
                )
                // Confirm goes through onSubmit, so the button and any submit from the editor both
                // apply the same isEnabled check.
                ModusTextButton(
                    content = {
                        ModusText(
                            text = confirmButtonLabel,
                            style = ModusTheme.typography.button1
                        )
                    },
                    enabled = isEnabled.value,
                    onClick = { viewState.onSubmit() }
                )
            }
        }
    )
}

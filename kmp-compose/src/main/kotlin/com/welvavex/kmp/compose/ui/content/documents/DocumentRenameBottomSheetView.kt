/*
 * Renders a form for renaming a document: a header with a title and a close button, a "name"
 * label, a single-line text field seeded with the current name, and a rename button. The edited
 * name lives in one remembered TextFieldValue state. The text field, its clear icon, the header
 * close button and the rename button all read or write that state. On compact widths the sheet
 * fills the available height, centers the title and shows dividers; on wider windows it wraps its
 * content and left-aligns the title.
 */
@file:OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class)

package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.Icons
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.stringResource

/**
 * Bottom sheet content used to rename the selected document.
 *
 * @param originalName The original name of the file.
 * @param onRenameClick Callback triggered when the rename button is clicked.
 * @param onCloseClick Callback triggered when the close button is clicked.
 */
@Composable
internal fun DocumentRenameBottomSheetView(
    originalName: String,
    onRenameClick: (String) -> Unit,
    onCloseClick: () -> Unit
) {
    // Any width class other than Compact (Medium or Expanded) counts as expanded;
    // calculateWindowSizeClass is why the file-level experimental opt-in is needed.
    val isScreenExpanded = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // remember has no key, so originalName seeds the field only on first composition; a later
    // change to originalName while this stays composed leaves the typed text as it is.
    val name = remember { mutableStateOf(TextFieldValue(originalName)) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surfaceContainerLowest)
            .then(if (!isScreenExpanded) Modifier.fillMaxHeight() else Modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // With SpaceBetween, this empty spacer becomes the first of three children, which
            // places the title in the middle and the close icon on the right. Without it, the
            // title sits at the start.
            if (!isScreenExpanded) Spacer(Modifier)
            Text(
                text = stringResource(SharedRes.strings.file_options_rename),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h5.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                )
            )
            // The lambda is keyed on onCloseClick, so a new callback gets a new click handler
            // instead of a stale captured one.
            IconButton(
                onClick = remember(onCloseClick) {
                    {
                        // Empties the edited name before handing control back to the caller.
                        name.value = TextFieldValue("")
                        onCloseClick()
                    }

                },
                modifier = Modifier
                    .size(16.dp),
                colors = IconButtonDefaults.iconButtonColors(
                    contentColor = ModusTheme.colors.onSurface
                )
            ){
                // The icon has no content description.
                Icon(Icons.Filled.Close, null)
            }
        }
        if (!isScreenExpanded) {
            HorizontalDivider(
               thickness = Dp.Hairline,
               color = ModusTheme.colors.modusDividerColor
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = stringResource(SharedRes.strings.name),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h6.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                )
            )
        }
        // Reading the state once here subscribes this composition to it, so the field and the
        // enabled check below see the same text in a given pass.
        val nameValue = name.value
        ModusOutlineTextField(
            value = nameValue,
            onValueChange = remember {
                { newText: TextFieldValue -> name.value = newText }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            trailingIcon = {
                IconButton(
                    onClick = remember {
                        {
                            // Clearing leaves blank text, which disables the rename button until
                            // something is typed.
                            name.value = TextFieldValue("")
                        }
                    },
                    colors = IconButtonDefaults.iconButtonColors(
                        contentColor = ModusTheme.colors.onSurface
                    )
                ) {
                    Icon(Icons.Filled.Close, null)
                }
            },
            maxLines = 1,
        )
        // This second divider is inset 10dp on each side, unlike the full-width one under the
        // header.
        if (!isScreenExpanded) {
            HorizontalDivider(
                color = ModusTheme.colors.modusDividerColor,
                thickness = Dp.Hairline,
                modifier = Modifier.padding(horizontal = 10.dp)
            )
        }
        // The button is enabled only for non-blank text that differs from the original. For
        // example, with original "report.pdf", the values "   " and "report.pdf" both disable it,
        // while "report2.pdf" enables it.
        ModusButton(
            text = text(SharedRes.strings.file_options_rename),
            modifier = Modifier
                .padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 10.dp)
                .fillMaxWidth()
                .kmpTestTag("renameButton"),
            enabled = nameValue.text.isNotBlank() && nameValue.text != originalName
        ) {
            // Reads the state at click time rather than the captured nameValue, and passes the
            // text untrimmed, so surrounding spaces reach the callback.
            onRenameClick(name.value.text)
        }
    }
}

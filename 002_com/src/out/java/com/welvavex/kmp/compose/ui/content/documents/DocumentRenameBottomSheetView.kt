/*
 * Shows a rename sheet with a header (title and close button), a "name" label, a single-line text
 * field that starts with the current name, and a rename button. The edited value lives in the
 * local `name` state: the text field and its clear icon write it, and the rename button reads it
 * and passes its text to onRenameClick. The layout depends on window width. On compact width the
 * sheet fills the height, centres the title and adds dividers. Closing empties the field before
 * calling onCloseClick.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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

@Composable
fun DocumentRenameBottomSheetView(originalName: String, onRenameClick: (newName: String) -> Unit, onCloseClick: () -> Unit) {
    // Only the Compact width class counts as a phone; Medium and Expanded widths both take the
    // tablet layout.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // remember has no key, so if originalName changes during recomposition the field keeps the
    // user's edit. TextFieldValue also holds the cursor and selection, not just the text.
    var name by remember { mutableStateOf(TextFieldValue(originalName)) }

    Column(
        modifier = Modifier.fillMaxWidth()
            .background(ModusTheme.colors.surfaceContainerLowest)
            .then(if (!isTablet) Modifier.fillMaxHeight() else Modifier)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // This zero-size spacer gives SpaceBetween three children, which puts the title near
            // the middle of the header. Without it the title sits at the left edge, as it does on
            // tablets.
            if (!isTablet) Spacer(Modifier)

            Text(
                text = stringResource(SharedRes.strings.file_options_rename),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h5.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                ),
            )
            // The name is reset to empty before onCloseClick runs. If this composable stays in
            // composition after closing, the field is empty rather than holding the half-edited
            // name.
            IconButton(
                onClick = {
                    name = TextFieldValue("")
                    onCloseClick()
                },
                modifier = Modifier.size(16.dp),
                colors = IconButtonDefaults.iconButtonColors(
                    contentColor = ModusTheme.colors.onSurface
                )
            ) {
                Icon(Icons.Default.Close, contentDescription = stringResource(SharedRes.strings.close))
            }
        }

        if (!isTablet) {
            HorizontalDivider(
                thickness = Dp.Hairline,
                color = ModusTheme.colors.modusDividerColor
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(SharedRes.strings.name),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h6.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                ),
            )
        }

        // Each keystroke replaces `name`, which recomposes the view and recomputes `enabled`
        // below.
        ModusOutlineTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            trailingIcon = {
                IconButton(
                    onClick = { name = TextFieldValue("") },
                    colors = IconButtonDefaults.iconButtonColors(
                        contentColor = ModusTheme.colors.onSurface
                    )
                ) {
                    Icon(Icons.Default.Clear, contentDescription = stringResource(SharedRes.strings.clear)) }
            },
            maxLines = 1
        )

        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 10.dp),
                thickness = Dp.Hairline,
                color = ModusTheme.colors.modusDividerColor
            )
        }

        // The name is compared exactly, with no trimming and no case folding. With originalName
        // "Report.pdf", the input "  " is blank and disabled, and "Report.pdf" matches and is
        // disabled. Both "report.pdf" and " Report.pdf" are enabled.
        val enabled = name.text.isNotBlank() && name.text != originalName
        // The button sends the untrimmed text to onRenameClick and does not close or reset the
        // sheet itself. Closing is left to the caller.
        ModusButton(
            text = text(SharedRes.strings.file_options_rename),
            modifier = Modifier.padding(
                    start = 15.dp,
                    top = 10.dp,
                    end = 15.dp,
                    bottom = 10.dp
                )
                .fillMaxWidth()
                .kmpTestTag("renameButton"),
            enabled = enabled,
            onClick = {
                onRenameClick(name.text)
            }
        )
    }
}

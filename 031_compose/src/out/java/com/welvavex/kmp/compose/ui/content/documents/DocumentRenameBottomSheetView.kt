/*
 * Shows a form for renaming a document: a bold title, a single-line text field that starts with
 * the current name, and a full-width rename button. The edited name lives only in local remembered
 * state. The clear icon empties that state, and the button passes its text to onRenameClick. The
 * window width class picks the layout: on compact windows the column fills the height and shows
 * two hairline dividers, and on wider windows both are left out.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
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
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.stringResource

/**
 * Because remember has no key, originalName seeds the field only on first composition. A new
 * originalName passed later does not reset the text, but it does change what the rename button
 * compares against.
 */
@Composable
fun DocumentRenameBottomSheetView(originalName: String, onRenameClick: (fileName: String) -> Unit, onCloseClick: () -> Unit) {

    // Anything wider than a compact window is laid out as a tablet
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // Holding a TextFieldValue instead of a String keeps the cursor and selection across
    // recompositions. Only its text is read for the enabled check and the callback.
    var name by remember {
        mutableStateOf(TextFieldValue(originalName))
    }

    // Only compact windows add fillMaxHeight. On wider windows the column wraps its content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surfaceContainerLowest)
            .then(if(!isTablet) Modifier.fillMaxHeight() else Modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (!isTablet)
            HorizontalDivider(thickness = Dp.Hairline, color = ModusTheme.colors.modusDividerColor)
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(resource = SharedRes.strings.name),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h6.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                )
            )
        }
        // onValueChange writes every edit back into name. Without it the field would keep showing
        // its initial text.
        ModusOutlineTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            trailingIcon = {
                IconButton(
                    onClick = {
                        name = TextFieldValue("")
                    },
                    colors = IconButtonDefaults.iconButtonColors(
                        contentColor = ModusTheme.colors.onSurface
                    ),
                ) {
                    // The button around this icon replaces the value with an empty one, which
                    // disables the rename button until text is typed again.
                    Icon(
                        Icons.Outlined.Close,
                        contentDescription = "Close"
                    )
                }
            },
            maxLines = 1
        )
        // This second divider is inset 10dp on each side and, like the first, appears only on
        // compact windows.
        if (!isTablet)
            HorizontalDivider(modifier = Modifier.padding(horizontal = 10.dp), thickness = Dp.Hairline, color = ModusTheme.colors.modusDividerColor)
        // With originalName "Report.pdf": blank text or exactly "Report.pdf" disables the button,
        // while "Report2.pdf" enables it and a click passes "Report2.pdf". The text is not
        // trimmed, so "Report.pdf " counts as changed.
        ModusButton(
            text = text(SharedRes.strings.file_options_rename),
            modifier = Modifier
                .padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 10.dp)
                .fillMaxWidth().kmpTestTag(tag = "renameButton"),
            enabled = name.text.isNotBlank() && name.text != originalName
        ) { onRenameClick(name.text) }
    }
}

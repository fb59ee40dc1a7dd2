/*
 * Shows a sheet for editing a document description of at most 100 characters, with a title row, a
 * character counter, a multi-line text field and an update button. The field's text lives in local
 * TextFieldValue state seeded from descriptionValue, and the counter is rebuilt from that state
 * after every accepted change or clear. The update button passes the current text to
 * onUpdateClick, while the close icon empties the local text before calling onCloseClick.
 * Compact-width windows get full height, a leading spacer and dividers; wider windows skip them.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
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

@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun DocumentDescriptionBottomSheetView(
    descriptionValue: String,
    onUpdateClick: (description: String) -> Unit,
    onCloseClick: () -> Unit
) {
    // True for the Medium and Expanded width classes; only the Compact class counts as phone
    // layout.
    val isTablet =
        calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // remember has no key, so descriptionValue is read only on first composition; a new value
    // passed in later does not replace text already in this state.
    var description by remember { mutableStateOf(TextFieldValue(descriptionValue)) }
    // Set from the initial text, in onValueChange and when the text is cleared on close, so it
    // always reflects the accepted text, never a rejected edit.
    var textCounter by remember { mutableStateOf("${description.text.length} / 100") }
    // Full height is applied only on compact widths; on wider windows the column wraps its
    // content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surfaceContainerLowest)
            .then(if (!isTablet) Modifier.fillMaxHeight() else Modifier)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // With SpaceBetween, this zero-size first child takes the start slot, so the title
            // moves into the middle slot and the close icon stays at the end; without it the title
            // sits at the start.
            if (!isTablet) Spacer(modifier = Modifier)
            Text(
                text = stringResource(SharedRes.strings.description),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h5.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                )
            )
            // The text and counter are reset to empty and "0 / 100" before onCloseClick runs, so
            // if this composable stays in composition it shows an empty field next time rather
            // than the last edit.
            IconButton(
                onClick = {
                    description = TextFieldValue("")
                    textCounter = "${description.text.length} / 100"
                    onCloseClick()
                },
                modifier = Modifier.size(16.dp),
                colors = IconButtonDefaults.iconButtonColors(
                    contentColor = ModusTheme.colors.onSurface
                )
            ) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = "Close")
            }
        }

        // Compact layouts separate the header from the body with a hairline divider; wider windows
        // show none.
        if (!isTablet) HorizontalDivider(
            thickness = Dp.Hairline,
            color = ModusTheme.colors.modusDividerColor
        )

        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = stringResource(SharedRes.strings.description),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h6.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold
                ),
            )
            Text(
                text = textCounter,
                color = ModusTheme.colors.onSurface
            )
        }

        ModusOutlineTextField(
            value = description,
            onValueChange = {
                if (it.text.length <= 100) {
                    description = it
                }
                textCounter = "${description.text.length} / 100"
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .padding(16.dp),
            maxLines = 5,
        )

        // Like the header divider, this one above the button appears only on compact widths.
        if (!isTablet) HorizontalDivider(
            modifier = Modifier.padding(horizontal = 10.dp),
            thickness = Dp.Hairline,
            color = ModusTheme.colors.modusDividerColor
        )
        // Enabled for any non-empty text, including text of only spaces, since the check does not
        // trim.
        ModusButton(
            text = SharedRes.strings.update.text(),
            modifier = Modifier
                .padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 10.dp)
                .fillMaxWidth()
                .kmpTestTag("descriptionUpdateButton"),
            enabled = description.text.isNotEmpty()
        ) {
            // The text goes out exactly as typed, and nothing here closes or resets the sheet
            // afterwards.
            onUpdateClick(description.text)
        }
    }
}

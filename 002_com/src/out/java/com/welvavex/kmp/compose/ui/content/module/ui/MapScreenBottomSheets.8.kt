package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.esrieditorapi.Geometry
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

/**
 * Bottom sheet content shown while collecting a feature: location status, title,
 * undo/clear/add point actions for non-point geometries and the add location action.
 */
@Composable
fun CollectFeatureContent(
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onAddPoint: (String) -> Unit,
    isAddLocationEnabled: Boolean,
    onAddLocation: () -> Unit,
    title: String,
    collectedGeometryType: Geometry.Type
) {
    // The scope is tied to this composable's lifetime, so any work it launches is cancelled when
    // the sheet leaves composition.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .background(color = ModusTheme.colors.surface)
            .kmpTestTag("CollectFeatureBottomSheetContentContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(
            modifier = Modifier.background(color = ModusTheme.colors.outline),
        )

        // The status bar spans the full sheet width on the primary-container colour, above the
        // title.
        LocationStatus(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = ModusTheme.colors.primaryContainer)
                .padding(horizontal = 16.dp, vertical = 8.dp)
        )

        ModusText(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 24.dp),
            text = title,
            style = ModusTheme.typography.body1,
            color = ModusTheme.colors.onSurface,
        )
        // A Point geometry gets no undo, clear or add-point controls; only the add-location button
        // below is shown for it. All other geometry types get the full set.
        if (collectedGeometryType != Geometry.Type.Point) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                ModusButton(
                    modifier = Modifier.kmpTestTag("Undo-Button"),
                    text = text(
                        SharedRes.strings.undo
                    ),
                    startIconRes = SharedRes.images.ic_image_markup_undo,
                    buttonSize = ButtonSize.X_SMALL,
                    buttonType = ButtonType.PILL,
                    buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                    onClick = onUndo,
                )

                // The spacer keeps a fixed 24dp gap between the two centred pill buttons.
                Spacer(modifier = Modifier.Companion.size(24.dp))

                ModusButton(
                    modifier = Modifier.kmpTestTag("Clear-Button"),
                    text = text(
                        SharedRes.strings.clear
                    ),
                    startIconRes = SharedRes.images.delete_outline,
                    buttonSize = ButtonSize.X_SMALL,
                    buttonType = ButtonType.PILL,
                    buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                    onClick = onClear,
                )
            }

            // This sits on its own full-width line below the undo/clear row, and its bottom
            // padding matches the add-location button.
            ModusButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = ModusTheme.colors.surface)
                    .padding(start = 16.dp, end = 16.dp, bottom = 6.dp)
                    .kmpTestTag("GISFeatureItemScreen-EditButton"),
                text = text(
                    SharedRes.strings.add_point
                ),
                startIconRes = null,
                buttonStyle = ButtonStyle.OUTLINE_SECONDARY,
                onClick = {
                    coroutineScope.launch {
                        // The handler runs inside a coroutine on the composition's scope, so it
                        // executes after the click returns. If this content leaves composition
                        // before the coroutine starts, the scope is cancelled and onAddPoint is
                        // not called.
                        onAddPoint("Click")
                    }
                },
            )
        }

        // This button is always shown, whatever the geometry type. Its clickability depends only
        // on isAddLocationEnabled.
        ModusButton(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = ModusTheme.colors.surface)
                .padding(start = 16.dp, end = 16.dp, bottom = 6.dp)
                .kmpTestTag("GISFeatureItemScreen-EditButton"),
            text = text(
                SharedRes.strings.add_location
            ),
            startIconRes = null,
            isEnabled = isAddLocationEnabled,
            buttonStyle = ButtonStyle.PRIMARY,
            onClick = onAddLocation,
        )
    }
}

/*
 * Adds Undo and Save buttons to a top bar row, and both work on the caller's markup list and the
 * shared ImageMarkupState. Undo drops the newest markup and keeps the enabled flag in step with
 * whether any markups remain. Save pushes the current list into the state, renders an image from
 * it and hands that bitmap to onSave. Both buttons read the same enabled flag.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.MarkupItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
internal fun RowScope.TopBarActions(
    undoButtonEnabled: MutableState<Boolean>,
    imageMarkupState: ImageMarkupState,
    image: State<ImageBitmap?>,
    onSave: (ImageBitmap) -> Unit,
    markups: SnapshotStateList<MarkupItem>
) {
    ModusButton(
        buttonText = "Undo",
        modifier = Modifier
            .kmpTestTag("undoButton")
            .padding(horizontal = 8.dp),
        style = ButtonStyle.OUTLINE_SECONDARY,
        enabled = undoButtonEnabled.value,
        onclick = {
            if (markups.isNotEmpty()) {
                // removeLast throws on an empty list, and the isNotEmpty check above rules that
                // case out.
                markups.removeLast()
                imageMarkupState.markups.value = markups
                // Once the last markup is removed, this flag turns false, which disables both Undo
                // and Save.
                undoButtonEnabled.value = markups.isNotEmpty()
            }
        }
    )
    ModusButton(
        buttonText = text(SharedRes.strings.save),
        modifier = Modifier
            .kmpTestTag("saveButton")
            .padding(horizontal = 8.dp),
        style = ButtonStyle.OUTLINE_SECONDARY,
        enabled = undoButtonEnabled.value,
        onclick = {
            imageMarkupState.markups.value = markups

            val generatedImage = imageMarkupState.generateImage(image.value)

            onSave(generatedImage)
        }
    )
}

/*
 * Renders an attribute whose value is a String as a small, text-only pill button labelled with the
 * attribute's alias name and an open-in-new icon. The button is right-aligned in a full-width
 * column on the theme background. Tapping it only sends an OnOpenExternalUrlEvent carrying the
 * string to onUiEvent; opening the URL is left to whoever handles that event. A null or non-String
 * value renders nothing.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes

@Composable
fun TypeViewExternalUrlComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    (attributeUiState.value as? String)?.let { url ->
        val label = attributeUiState.aliasName
        // Alignment.End places the button at the right edge of the full row width.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // Keyed on onUiEvent and url, so the same click lambda is reused across recompositions
            // and rebuilt only when either one changes.
            val onClick = remember(onUiEvent, url) {
                { onUiEvent(AttributeEditorUiEvent.OnOpenExternalUrlEvent(url)) }
            }
            ModusButton(
                text = label,
                icon = SharedRes.images.open_in_new,
                size = ButtonSize.SMALL,
                type = ButtonType.PILL,
                style = ButtonStyle.TEXT_ONLY,
                onClick = onClick,
            )
        }
    }
}

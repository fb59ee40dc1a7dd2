/*
 * Renders an attribute whose value is a string as a small, text-only pill button aligned to the
 * right and labelled with the attribute's alias name. Tapping it only sends an open-external-URL
 * event carrying that string to the caller's handler. The actual opening is left to whoever
 * handles the event.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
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

/**
 * Because of the early return below, a null or non-String value emits no layout at all, so the
 * caller reserves no space for it.
 */
@Composable
fun TypeViewExternalUrlComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // Nothing is shown unless the attribute value is a string URL
    val externalUrl = (attributeUiState.value as? String) ?: return

    // Full width combined with End alignment places the button at the right edge, over the theme
    // background colour.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ModusTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End,
    ) {
        // The click lambda captures the string checked above, so the event always carries a
        // non-null URL.
        ModusButton(
            text = attributeUiState.aliasName,
            image = SharedRes.images.open_in_new,
            onClick = { onUiEvent.invoke(AttributeEditorUiEvent.OnOpenExternalUrlEvent(externalUrl)) },
            size = ButtonSize.SMALL,
            style = ButtonStyle.TEXT_ONLY,
            form = ButtonType.PILL,
        )
    }
}

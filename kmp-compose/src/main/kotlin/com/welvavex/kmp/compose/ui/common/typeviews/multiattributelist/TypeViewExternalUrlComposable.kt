/*
 * Shows an attribute's string value as a small right-aligned text button labelled with the
 * attribute's alias name, and reports a click to the caller as an open-URL event carrying that
 * string.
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
 * Opening the link is left to whoever handles onUiEvent. A null or non-string value renders
 * nothing, so this attribute adds no row to the layout.
 */
@Composable
fun TypeViewExternalUrlComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // Only a string value is shown as a link
    val externalUrl = attributeUiState.value as? String

    externalUrl?.let { url ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = ModusTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // The label is aliasName, not the URL itself; the click lambda captures url from the
            // safe cast, so the event carries exactly the string checked above.
            ModusButton(
                text = attributeUiState.aliasName,
                leadingIcon = SharedRes.images.open_in_new,
                style = ButtonStyle.TEXT_ONLY,
                size = ButtonSize.SMALL,
                type = ButtonType.PILL,
                onClick = { onUiEvent(AttributeEditorUiEvent.OnOpenExternalUrlEvent(url)) }
            )
        }
    }
}

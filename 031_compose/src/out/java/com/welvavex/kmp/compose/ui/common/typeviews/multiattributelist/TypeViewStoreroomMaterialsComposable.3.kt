/*
 * Renders one page of a paged storeroom materials editor and an info banner for it. StoreroomPage
 * reads the editor attributes from the view model and keeps only the ones listed for this page. It
 * works out an error flag and an all-hidden flag for the page. It then hands everything to
 * StoreroomPageHeader inside a provider of AllowNegativeStock, so anything in that subtree can
 * read the flag. MaterialInfoMessageOnTopBanner is a standalone row with an icon and a message.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Whether the storeroom editor lets stock quantities go below zero; must be provided by a parent.
private val AllowNegativeStock = compositionLocalOf<Boolean> {
    // Reading the local outside such a provider throws IllegalStateException during composition.
    error("AllowNegativeStock Not Found!")
}

@Composable
private fun StoreroomPage(
    pageIndex: Int,
    totalPages: Int,
    fields: List<String>,
    pageTitle: String,
    nextButtonTitle: String,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    customContent: @Composable (PageContentParams) -> Unit
) {
    // collectAsState recomposes the page whenever editorAttributes emits; a null value gives an
    // empty map and so an empty page.
    val allAttributes = viewModel.editorAttributes.collectAsState().value ?: emptyMap()
    // Names in fields with no matching attribute are dropped, and the order follows allAttributes,
    // not fields.
    val pageAttributes = allAttributes.filterKeys { it in fields }.toMutableMap()
    // all() on an empty collection is true, so a page with no matching attributes counts as
    // invisible; with one visible attribute out of two it is false.
    val isPageAttributeInvisible = pageAttributes.values.all { !it.visible }
    val allowNegativeStock = viewModel.allowNegativeStock

    CompositionLocalProvider(AllowNegativeStock provides allowNegativeStock) {
        // Label uses pageIndex unchanged, e.g. 2 and 5 give "Page 2 of 5"; error is true as soon
        // as one page attribute has an errorMessage.
        StoreroomPageHeader(
            pageIndex = pageIndex,
            pageTitle = pageTitle,
            onClose = onClose,
            onBack = onBack,
            pageLabel = "Page $pageIndex of $totalPages",
            error = pageAttributes.values.any { it.errorMessage != null },
            isPageAttributeInvisible = isPageAttributeInvisible,
            customContent = customContent,
            pageAttributes = pageAttributes,
            viewModel = viewModel,
            saveButtonState = saveButtonState,
            onUiEvent = onUiEvent,
            nextButtonTitle = nextButtonTitle,
            totalPage = totalPages,
            onSave = onSave,
            onNext = onNext
        )
    }
}

@Composable
private fun MaterialInfoMessageOnTopBanner(
    message: String
) {
    // One shape is shared by fill and border so the outline follows the same rounded corners.
    val roundedCornerShape = RoundedCornerShape(8.dp)
    // Modifier order matters: the first padding is an outer margin outside the background, and the
    // last 12.dp padding insets the content inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .background(
                color = ModusTheme.colors.primaryContainer,
                shape = roundedCornerShape
            )
            .border(
                width = 1.dp,
                color = ModusTheme.colors.primary.copy(alpha = 0.6f),
                shape = roundedCornerShape
            )
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Color.Unspecified keeps the image's own colors, and the null description marks the icon
        // as decorative.
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(SharedRes.images.info),
            contentDescription = null,
            tint = Color.Unspecified
        )
        // weight(1f) gives the text the width left after the icon, so long messages wrap instead
        // of pushing the icon out.
        ModusText(
            text = message,
            textStyle = ModusTheme.typography.body2,
            color = ModusTheme.colors.onSurface,
            modifier = Modifier.weight(1f)
        )
    }
}

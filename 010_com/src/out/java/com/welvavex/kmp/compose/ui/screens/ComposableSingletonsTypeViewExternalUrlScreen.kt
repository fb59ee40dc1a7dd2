/*
 * Holds one composable lambda that renders a single TypeViewExternalUrlComposable for a fixed
 * external URL attribute with no value, no items and no error, ignoring every event it sends.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewExternalUrlComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.collections.immutable.toPersistentList

@Suppress("ktlint")
object `ComposableSingletons$TypeViewExternalUrlScreenKt` {
    /**
     * Unlike the double samples, hasPermission is false here, so the view is shown with a state
     * that lacks permission.
     */
    internal val `lambda$_1783519850`: @Composable () -> Unit = {
        TypeViewExternalUrlComposable(state = AttributeUiState(attributeType = FieldType.FieldTypeExternalUrl, attributeName="external_url", attributeLabel = "ExternalUrl1", hasPermission = false, hasError = false,
                attributeValue = null, items = emptyList<AttributeItemUiState>().toPersistentList()),
                onEvent={})
    }
}

@file:OptIn(InternalResourceApi::class)

package com.almefen.flow.ui.foundation.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

// Written by hand in the shape of String0_commonMain.kt: the two strings 022's microphone dialog
// and the error texts name, stored after the last entry of the same values file.

internal val Res.string.request_mic_permission_title: StringResource by lazy {
    StringResource(
        id = "string:request_mic_permission_title",
        key = "request_mic_permission_title",
        items = setOf(
            ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7517, 68),
        ),
    )
}

internal val Res.string.request_mic_permission_message: StringResource by lazy {
    StringResource(
        id = "string:request_mic_permission_message",
        key = "request_mic_permission_message",
        items = setOf(
            ResourceItem(setOf(), "composeResources/com.almefen.flow.ui.foundation.resources/values/strings.commonMain.cvr", 7586, 186),
        ),
    )
}

/** No fonts are bundled: the font collector the generated collectors call adds nothing. */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, org.jetbrains.compose.resources.FontResource>) {
}

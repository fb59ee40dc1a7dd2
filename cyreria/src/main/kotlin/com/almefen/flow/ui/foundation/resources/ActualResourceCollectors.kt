/*
 * Builds app-wide maps from resource key to resource, one for each resource kind, and exposes them
 * as extension properties on Res. Drawables, strings, plurals and fonts are filled by their
 * commonMain collector functions. The string-array map gets no entries.
 */
@file:OptIn(InternalResourceApi::class)

package com.almefen.flow.ui.foundation.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * lazy runs the collector once, on first read, and returns the same filled map on every later
 * access.
 */
private val allDrawableResourcesDelegate = lazy {
    val result = mutableMapOf<String, DrawableResource>().apply { _collectCommonMainDrawable0Resources(this) }
    result
}

public val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesDelegate

private val allStringResourcesDelegate = lazy {
    val result = mutableMapOf<String, StringResource>().apply { _collectCommonMainString0Resources(this) }
    result
}

public val Res.allStringResources: Map<String, StringResource> by allStringResourcesDelegate

private val allStringArrayResourcesDelegate = lazy {
    // No collector is called in this block, so this map stays empty.
    val result = mutableMapOf<String, StringArrayResource>().apply { }
    result
}

public val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesDelegate

private val allPluralStringResourcesDelegate = lazy {
    val result = mutableMapOf<String, PluralStringResource>().apply { _collectCommonMainPlurals0Resources(this) }
    result
}

public val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesDelegate

private val allFontResourcesDelegate = lazy {
    val result = mutableMapOf<String, FontResource>().apply { _collectCommonMainFont0Resources(this) }
    result
}

public val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate

/*
 * Exposes lookup maps from resource names to each kind of Compose resource (drawables, strings,
 * string arrays, plurals and fonts) as extension properties on Res. Each map is built lazily on
 * the first read of its property and then cached, so later reads return the same instance. The
 * apply blocks that fill the maps add no entries here, so every lookup on these maps finds
 * nothing.
 */
package evtevo.kmp_location.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The map is built as mutable but declared as a read-only Map, so callers get no mutating methods
 * through this property.
 */
private val drawableResourceMap: Map<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>().apply {
        
    }
}

/**
 * Reads delegate to the lazy backing map, so the first access triggers the build.
 */
val Res.allDrawableResources: Map<String, DrawableResource> get() =
    drawableResourceMap

private val stringResourceMap: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>().apply {
        
    }
}

val Res.allStringResources: Map<String, StringResource> get() =
    stringResourceMap

private val stringArrayResourceMap: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>().apply {
        
    }
}

/**
 * Unlike the drawable, string and plural maps, this one is internal to the module and is read
 * under an opt-in to InternalResourceApi.
 */
@OptIn(InternalResourceApi::class)
internal val Res.allStringArrayResources: Map<String, StringArrayResource> get() =
    stringArrayResourceMap

private val pluralStringResourceMap: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>().apply {
        
    }
}

val Res.allPluralStringResources: Map<String, PluralStringResource> get() =
    pluralStringResourceMap

private val fontResourceMap: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>().apply {
        
    }
}

@OptIn(InternalResourceApi::class)
internal val Res.allFontResources: Map<String, FontResource> get() =
    fontResourceMap

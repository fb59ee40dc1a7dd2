/*
 * Lazily creates one empty mutable map for each resource kind: drawables, strings, string arrays,
 * plurals and fonts. Each map is exposed as a read-only `Map` extension on `Res`, fulfilling the
 * matching `actual` declaration.
 */
package garveto.kmp_compose.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The map is built only on the first read of the property. Later reads get the same instance, and
 * `lazy`'s default mode synchronizes that first initialization.
 */
private val allDrawableResourcesDelegate = lazy {
    mutableMapOf<String, DrawableResource>()
}

/**
 * Declared as `Map`, so callers reach the mutable map only through the read-only type. The other
 * four kinds below follow this same pattern.
 */
actual val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesDelegate

private val allStringResourcesDelegate = lazy {
    mutableMapOf<String, StringResource>()
}

actual val Res.allStringResources: Map<String, StringResource> by allStringResourcesDelegate

private val allStringArrayResourcesDelegate = lazy {
    mutableMapOf<String, StringArrayResource>()
}

actual val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesDelegate

private val allPluralStringResourcesDelegate = lazy {
    mutableMapOf<String, PluralStringResource>()
}

actual val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesDelegate

private val allFontResourcesDelegate = lazy {
    mutableMapOf<String, FontResource>()
}

actual val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate

/*
 * Exposes five maps on Res, one per resource kind, each keyed by a String name. Each map is backed
 * by a lazily created mutable map and published as a read-only Map. The backing maps are private
 * to this file and nothing here adds entries, so every map reads as empty.
 */
package evtevo.kmp_permissions.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The map is created on the first read of the matching Res extension, and every later read returns
 * that same instance.
 */
private val allDrawableResourcesLazy: Lazy<MutableMap<String, DrawableResource>> = lazy { mutableMapOf() }

/**
 * Delegating to a Lazy makes this getter return the lazy's value.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesLazy

private val allStringResourcesLazy: Lazy<MutableMap<String, StringResource>> = lazy { mutableMapOf() }

public val Res.allStringResources: Map<String, StringResource> by allStringResourcesLazy

private val allStringArrayResourcesLazy: Lazy<MutableMap<String, StringArrayResource>> = lazy { mutableMapOf() }

public val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesLazy

private val allPluralStringResourcesLazy: Lazy<MutableMap<String, PluralStringResource>> = lazy { mutableMapOf() }

public val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesLazy

private val allFontResourcesLazy: Lazy<MutableMap<String, FontResource>> = lazy { mutableMapOf() }

public val Res.allFontResources: Map<String, FontResource> by allFontResourcesLazy

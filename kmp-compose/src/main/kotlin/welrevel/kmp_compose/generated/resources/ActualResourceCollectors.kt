/*
 * Exposes five lookup maps, one per resource kind, as read-only extension properties on Res. Each
 * map is built lazily on first read, and later reads return the same instance. Nothing here adds
 * entries, so each property yields an empty map.
 */
package welrevel.kmp_compose.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The default lazy mode is synchronized, so concurrent first reads still create one map. Typing it
 * as Map hides the mutable implementation from callers.
 */
private val drawableResourceMap: Map<String, DrawableResource> by lazy {
  mutableMapOf<String, DrawableResource>()
}

private val stringResourceMap: Map<String, StringResource> by lazy {
  mutableMapOf<String, StringResource>()
}

private val stringArrayResourceMap: Map<String, StringArrayResource> by lazy {
  mutableMapOf<String, StringArrayResource>()
}

private val pluralStringResourceMap: Map<String, PluralStringResource> by lazy {
  mutableMapOf<String, PluralStringResource>()
}

private val fontResourceMap: Map<String, FontResource> by lazy {
  mutableMapOf<String, FontResource>()
}

/**
 * Because this is an extension, callers write Res.allDrawableResources.
 */
public val Res.allDrawableResources: Map<String, DrawableResource>
  get() = drawableResourceMap

public val Res.allStringResources: Map<String, StringResource>
  get() = stringResourceMap

public val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = stringArrayResourceMap

public val Res.allPluralStringResources: Map<String, PluralStringResource>
  get() = pluralStringResourceMap

public val Res.allFontResources: Map<String, FontResource>
  get() = fontResourceMap

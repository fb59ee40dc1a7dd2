/*
 * Supplies this platform's definitions of the Res lookup tables for drawables, strings, string
 * arrays, plurals and fonts, each keyed by resource name. Every map is built lazily on its first
 * read and starts empty.
 */
package lanravex.kmp_compose.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@ExperimentalResourceApi
public actual val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    // The mutable map is exposed only through the read-only Map type, and this file adds no
    // entries to it.
    mutableMapOf()
}

@ExperimentalResourceApi
public actual val Res.allStringResources: Map<String, StringResource> by lazy {
    mutableMapOf()
}

@ExperimentalResourceApi
public actual val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf()
}

@ExperimentalResourceApi
public actual val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf()
}

@ExperimentalResourceApi
public actual val Res.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf()
}

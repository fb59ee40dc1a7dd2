package com.welvavex.shared.resources

import dev.icerock.moko.resources.FileResource
import dev.icerock.moko.resources.FontResource
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.PluralsResource
import dev.icerock.moko.resources.StringResource
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class SharedResTest {

    private inline fun <reified T> resourcesOf(container: Any): List<T> =
        container.javaClass.declaredMethods
            .filter { it.parameterCount == 0 && it.returnType == T::class.java }
            .map { it.invoke(container) as T }

    /** A property whose key or file is missing fails only when a screen shows it; this finds it first. */
    @Test
    fun everyDeclaredResourceResolves() {
        val strings = resourcesOf<StringResource>(SharedRes.strings)
        assertTrue(strings.size > 700)
        strings.forEach { string ->
            // A text with placeholders must format with as many arguments, e.g. a lone "%" breaks it.
            val placeholders = Regex("%[sd]").findAll(string.localized(Locale.ENGLISH)).count()
            string.localized(Locale.ENGLISH, *Array(placeholders) { 0 })
        }
        resourcesOf<PluralsResource>(SharedRes.plurals).forEach { plural ->
            listOf(Locale.ENGLISH, Locale.FRENCH, Locale.forLanguageTag("ru"), Locale.ROOT).forEach { locale ->
                listOf(0, 1, 2, 5, 21).forEach { plural.localized(locale, it) }
            }
        }
        resourcesOf<ImageResource>(SharedRes.images).forEach { assertTrue(it.image.width > 0, it.filePath) }
        resourcesOf<FontResource>(SharedRes.fonts).forEach { assertNotNull(it.font, it.filePath) }
        resourcesOf<FileResource>(SharedRes.files).forEach { assertTrue(it.readText().isNotEmpty(), it.filePath) }
    }
}

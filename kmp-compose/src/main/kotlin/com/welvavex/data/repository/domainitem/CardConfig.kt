package com.welvavex.data.repository.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.workflow.ActionDisplayItem
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import java.util.regex.Pattern

/** Footer entry keys of a card layout: the record's workflow actions, or its attachments. */
const val CARD_FOOTER_ITEM_ACTIONS_KEY = "actions"
const val CARD_FOOTER_ITEM_ATTACHMENTS_KEY = "attachments"

/**
 * How a record's list card is laid out (`FormDefinition.card_config`): each part is a list of
 * properties, each property one or more column expressions of the record.
 */
data class CardConfig(
    val badges: List<CardProperty>? = null,
    val title: List<CardProperty>? = null,
    val subtitle: List<CardProperty>? = null,
    val rows: List<List<CardProperty>>? = null,
    val footer: List<CardProperty>? = null,
    val isDetailsMultiLine: Boolean = false,
    val showViewOnMap: Boolean = false,
) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true; isLenient = true }

        /** Reads the stored card layout; null when there is none or it cannot be read. */
        fun parse(text: String?): CardConfig? {
            val root = text?.takeIf { it.isNotBlank() }
                ?.let { runCatching { json.parseToJsonElement(it) }.getOrNull() } as? JsonObject ?: return null
            fun props(element: JsonElement?): List<CardProperty>? =
                (element as? JsonArray)?.mapNotNull { CardProperty.parse(it) }
            return CardConfig(
                badges = props(root["badges"]),
                title = props(root["title"]),
                subtitle = props(root["subtitle"]),
                rows = (root["rows"] as? JsonArray)?.mapNotNull { props(it) },
                footer = props(root["footer"]),
                isDetailsMultiLine = (root["isDetailsMultiLine"] as? JsonPrimitive)?.booleanOrNull ?: false,
                showViewOnMap = (root["showViewOnMap"] as? JsonPrimitive)?.booleanOrNull ?: false,
            )
        }
    }
}

/**
 * One property of a card: the column expressions it shows ([values]; "a+b" concatenates,
 * "a|b" falls back), the text shown when they are empty, and, for [StylizedCardProperty], the
 * colours, labels and icons per value.
 */
sealed class CardProperty {
    abstract val key: String?
    abstract val values: List<String>?
    abstract val fallbackText: String?
    abstract val alternateFallbackText: String?
    abstract val hideIfValueEmpty: Boolean

    data class PlainCardProperty(
        override val key: String? = null,
        override val values: List<String>? = null,
        override val fallbackText: String? = null,
        override val alternateFallbackText: String? = null,
        override val hideIfValueEmpty: Boolean = false,
    ) : CardProperty()

    data class StylizedCardProperty(
        override val key: String? = null,
        override val values: List<String>? = null,
        override val fallbackText: String? = null,
        override val alternateFallbackText: String? = null,
        override val hideIfValueEmpty: Boolean = false,
        val valueMap: Map<String, String>? = null,
        val foregroundColorMap: Map<String, String>? = null,
        val backgroundColorMap: Map<String, String>? = null,
        val badgeIcon: Map<String, String>? = null,
    ) : CardProperty()

    companion object {
        fun parse(element: JsonElement): CardProperty? {
            if (element is JsonPrimitive) return element.contentOrNull?.let { PlainCardProperty(values = listOf(it)) }
            val obj = element as? JsonObject ?: return null
            fun str(name: String) = (obj[name] as? JsonPrimitive)?.contentOrNull
            fun map(name: String) = (obj[name] as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.contentOrNull ?: it.value.toString() }
            val values = when (val v = obj["values"] ?: obj["value"]) {
                is JsonArray -> v.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                is JsonPrimitive -> listOfNotNull(v.contentOrNull)
                else -> null
            }
            val hide = (obj["hideIfValueEmpty"] as? JsonPrimitive)?.booleanOrNull ?: false
            val valueMap = map("valueMap")
            val fg = map("foregroundColorMap")
            val bg = map("backgroundColorMap")
            val icons = map("badgeIcon")
            return if (valueMap != null || fg != null || bg != null || icons != null) {
                StylizedCardProperty(str("key"), values, str("fallbackText"), str("alternateFallbackText"), hide, valueMap, fg, bg, icons)
            } else {
                PlainCardProperty(str("key"), values, str("fallbackText"), str("alternateFallbackText"), hide)
            }
        }
    }
}

/** What a card's footer shows: the record's workflow actions or its attachments. */
data class CardFooter(
    val actionItems: List<ActionDisplayItem>? = null,
    val attachmentItems: List<AttachmentListDisplayItem>? = null,
)

/** Splits the column expressions of card properties. */
object DisplayFieldParser {
    /** A '+' that is not inside double or single quotes. */
    val matchPlusNotInQuotes: Pattern = Pattern.compile("\\+(?=(?:[^\"']|\"[^\"]*\"|'[^']*')*$)")
}

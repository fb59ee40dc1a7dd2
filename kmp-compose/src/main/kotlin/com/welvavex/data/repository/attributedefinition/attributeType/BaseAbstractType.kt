/*
 * Converts field values between the typed forms the form code works with and the JSON kept in a
 * record's values_json. BaseAbstractType.of picks one singleton per FieldType. Each subtype
 * supplies toJsonElement and fromJsonElement, and the shared methods build on that pair. Texts and
 * arbitrary objects are routed through JSON, JSON is flattened to text for storage, and values are
 * formatted for cards. TypeChildRows recurses into each child definition's own type, so nested
 * rows convert cell by cell. Most conversions turn input they cannot read into JsonNull or null
 * instead of throwing.
 */
package com.welvavex.data.repository.attributedefinition.attributeType

import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.FieldType
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Shared by every type here: ignoreUnknownKeys lets stored objects carry extra keys, and isLenient
 * accepts loosely quoted JSON.
 */
private val json = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * How the values of one kind of field are kept in a record's `values_json` and read back: the
 * form works with typed values (String, Long, Double, Boolean, lists, value objects), the record
 * stores JSON.
 */
sealed class BaseAbstractType {

    /** The stored JSON of a typed value. */
    abstract fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement

    /** The typed value of stored JSON; null for JSON null or a value of the wrong kind. */
    abstract fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any?

    fun toJsonElement(customFieldData: CustomFieldData): JsonElement =
        toJsonElement(customFieldData.value, customFieldData.attributeDefinition)

    /** The typed value of a text (a configured default value, a script result). */
    open fun fromStringJsonField(definition: AttributeDefinitionData, text: String?): Any? {
        if (text == null) return null
        // Text that is not valid JSON is treated as a JSON string, so abc becomes the primitive
        // "abc".
        val element = runCatching { json.parseToJsonElement(text) }.getOrNull() ?: JsonPrimitive(text)
        // The second try reads the raw text as a string. For example, TypeCodedValue given {"a":1}
        // first gets null for the object, then keeps the whole text as the code.
        return fromJsonElement(definition, element) ?: fromJsonElement(definition, JsonPrimitive(text))
    }

    /** The typed value of anything a script or a default hands over; null when it does not fit. */
    fun getValueWithNullCheck(definition: AttributeDefinitionData, value: Any?, isDefault: Boolean): Any? = when (value) {
        // JsonNull is matched before JsonElement so that JSON null gives null. Other objects make
        // a round trip through this type: TypeInteger given 3.7 encodes 3 and returns 3L.
        null, JsonNull -> null
        is JsonElement -> fromJsonElement(definition, value)
        is String -> fromStringJsonField(definition, value)
        else -> fromJsonElement(definition, toJsonElement(value, definition))
    }

    /** The value as text, as a card or a header shows it and as records store scalar columns. */
    fun toDatabaseString(customFieldData: CustomFieldData): String? =
        when (val element = toJsonElement(customFieldData)) {
            // Primitives lose their JSON quotes, while arrays and objects stay as JSON text; a
            // coded list of "a" and "b" becomes ["a","b"].
            JsonNull -> null
            is JsonPrimitive -> element.contentOrNull
            else -> element.toString()
        }

    /**
     * The value as a card shows it on one line: a coded value by its description, a date by its day, a
     * list joined by commas; null for no value.
     */
    fun getBasicDisplayString(definition: AttributeDefinitionData, value: Any?): String? = when {
        value == null || value == JsonNull -> null
        // Stock lists and child rows skip the join and reach the else branch, which shows them as
        // JSON text. Coded values "1" and "2" whose descriptions are A and B show as "A, B".
        value is Collection<*> && this != TypeStockItemsList && this != TypeChildRows ->
            value.mapNotNull { getBasicDisplayString(definition, it) }.joinToString(", ")
        // Shown as the day in the device's time zone, in the locale's medium date style.
        this == TypeDate && value is Number -> java.time.Instant.ofEpochMilli(value.toLong()).atZone(java.time.ZoneId.systemDefault())
            .toLocalDate().format(java.time.format.DateTimeFormatter.ofLocalizedDate(java.time.format.FormatStyle.MEDIUM))
        // Looked up first by key, then by displayCode. If neither matches, or the coded values are
        // not loaded yet, the code itself is shown.
        this == TypeCodedValue -> definition.customFieldValueInfos?.let { infos ->
            infos[value.toString()] ?: infos.values.firstOrNull { it.displayCode == value.toString() }
        }?.displayValue ?: value.toString()
        else -> toDatabaseString(CustomFieldData(definition, value))
    }

    /** As [getBasicDisplayString], with the time of day of a date. */
    fun getDisplayString(definition: AttributeDefinitionData, value: Any?): String? =
        if (this == TypeDate && value is Number) com.welvavex.data.repository.util.fromEpochMillisecondsToDateTimeString(value.toLong())
        else getBasicDisplayString(definition, value)

    /** Orders values of this kind; null sorts first. */
    open fun getComparator(definition: AttributeDefinitionData): Comparator<Any?> =
        Comparator { a, b -> compareValues(a?.toString()?.lowercase(), b?.toString()?.lowercase()) }

    /**
     * Any non-null value is stored as its toString text.
     */
    object TypeString : BaseAbstractType() {
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement =
            value?.let { JsonPrimitive(it.toString()) } ?: JsonNull

        /**
         * Numbers and booleans come back as their text, arrays and objects as JSON text, and
         * JsonNull as null.
         */
        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            (element as? JsonPrimitive)?.contentOrNull ?: (element as? JsonArray ?: element as? JsonObject)?.toString()

        /**
         * Texts are not parsed, so "42" stays the text "42".
         */
        override fun fromStringJsonField(definition: AttributeDefinitionData, text: String?): Any? = text
    }

    object TypeInteger : BaseAbstractType() {
        /**
         * Fractions are truncated and text is trimmed: 3.9 gives 3, " 12 " gives 12, and "1.5"
         * gives JsonNull.
         */
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement = when (value) {
            is Number -> JsonPrimitive(value.toLong())
            is String -> value.trim().toLongOrNull()?.let { JsonPrimitive(it) } ?: JsonNull
            else -> JsonNull
        }

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            (element as? JsonPrimitive)?.let { it.longOrNull ?: it.doubleOrNull?.toLong() ?: it.contentOrNull?.trim()?.toLongOrNull() }

        override fun getComparator(definition: AttributeDefinitionData): Comparator<Any?> =
            Comparator { a, b -> compareValues((a as? Number)?.toLong(), (b as? Number)?.toLong()) }
    }

    object TypeDouble : BaseAbstractType() {
        /**
         * " 2.5 " is trimmed to 2.5; text that is not a number gives JsonNull.
         */
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement = when (value) {
            is Number -> JsonPrimitive(value.toDouble())
            is String -> value.trim().toDoubleOrNull()?.let { JsonPrimitive(it) } ?: JsonNull
            else -> JsonNull
        }

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            (element as? JsonPrimitive)?.let { it.doubleOrNull ?: it.contentOrNull?.trim()?.toDoubleOrNull() }

        override fun getComparator(definition: AttributeDefinitionData): Comparator<Any?> =
            Comparator { a, b -> compareValues((a as? Number)?.toDouble(), (b as? Number)?.toDouble()) }
    }

    object TypeBoolean : BaseAbstractType() {
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement = when (value) {
            is Boolean -> JsonPrimitive(value)
            is String -> value.toBooleanStrictOrNull()?.let { JsonPrimitive(it) } ?: JsonNull
            else -> JsonNull
        }

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            (element as? JsonPrimitive)?.let { it.booleanOrNull ?: it.contentOrNull?.toBooleanStrictOrNull() }
    }

    /** Dates are kept as milliseconds since the epoch. */
    object TypeDate : BaseAbstractType() {
        /**
         * Epoch milliseconds come from numbers, from both Instant types, or from text that is
         * either a millisecond count or an ISO-8601 instant.
         */
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement = when (value) {
            is Number -> JsonPrimitive(value.toLong())
            is kotlin.time.Instant -> JsonPrimitive(value.toEpochMilliseconds())
            is kotlinx.datetime.Instant -> JsonPrimitive(value.toEpochMilliseconds())
            is String -> value.toLongOrNull()?.let { JsonPrimitive(it) }
                ?: runCatching { JsonPrimitive(kotlin.time.Instant.parse(value).toEpochMilliseconds()) }.getOrDefault(JsonNull)
            else -> JsonNull
        }

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            (element as? JsonPrimitive)?.let { p ->
                p.longOrNull ?: p.contentOrNull?.let { runCatching { kotlin.time.Instant.parse(it).toEpochMilliseconds() }.getOrNull() }
            }

        override fun getComparator(definition: AttributeDefinitionData): Comparator<Any?> =
            Comparator { a, b -> compareValues((a as? Number)?.toLong(), (b as? Number)?.toLong()) }
    }

    /** A coded value: the code, or a list of codes when several may be chosen. */
    object TypeCodedValue : BaseAbstractType() {
        /**
         * Null elements are dropped and the rest become strings, so a list of 1, null and 2
         * becomes ["1","2"].
         */
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement = when (value) {
            null -> JsonNull
            is Collection<*> -> JsonArray(value.filterNotNull().map { JsonPrimitive(it.toString()) })
            else -> JsonPrimitive(value.toString())
        }

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? = when (element) {
            is JsonArray -> element.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
            is JsonPrimitive -> element.contentOrNull
            else -> null
        }
    }

    object TypeChoiceWithInput : BaseAbstractType() {
        /**
         * Only a ChoiceWithInput is stored; any other value becomes JsonNull.
         */
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement =
            (value as? ChoiceWithInput)?.let { json.encodeToJsonElement(ChoiceWithInput.serializer(), it) } ?: JsonNull

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            (element as? JsonObject)?.let { runCatching { json.decodeFromJsonElement(ChoiceWithInput.serializer(), it) }.getOrNull() }
    }

    object TypePositionMetaData : BaseAbstractType() {
        /**
         * Text is parsed as JSON, and unreadable text gives JsonNull.
         */
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement = when (value) {
            is PositionMetaData -> value.toJsonElement()
            is String -> runCatching { json.parseToJsonElement(value) }.getOrDefault(JsonNull)
            else -> JsonNull
        }

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            (element as? JsonObject)?.let { PositionMetaData.parseMetadata(it.toString()) }

        /**
         * The latest position as rows of "label" and "display_value", as a location field lists
         * them: the coordinates and horizontal accuracy, or with [allFields] every value the
         * receiver gave. With [parseValueRegex], a value shows only its first match (whole value
         * when nothing matches). Empty when there is no position.
         */
        fun createPositionMetaDataListMap(
            positionMetaData: PositionMetaData?,
            allFields: Boolean,
            parseValueRegex: String?,
            metric: Boolean = true,
        ): List<Map<String, String>> {
            // No metadata, or no latest position, gives an empty list.
            val position = positionMetaData?.latestPosition ?: return emptyList()
            // A blank or invalid pattern means no regex, so values are shown whole.
            val regex = parseValueRegex?.takeIf { it.isNotBlank() }?.let { runCatching { Regex(it) }.getOrNull() }
            fun row(label: String, value: String): Map<String, String> =
                mapOf("label" to label, "display_value" to (regex?.find(value)?.value ?: value))
            // Latitude comes from y and Longitude from x, and both pass through the regex like
            // every other row.
            val rows = mutableListOf(
                row("Latitude", position.y.toString()),
                row("Longitude", position.x.toString()),
            )
            val fields = if (allFields) PositionMetaData.Field.entries else listOf(PositionMetaData.Field.horizontalAccuracy)
            // Height is added only with allFields and only when z is present.
            if (allFields) position.z?.let { rows.add(row("Height", it.toString())) }
            fields.forEach { field ->
                val text = positionMetaData.getDisplayValue(field, metric)
                // Fields with empty display text get no row. Labels come from the field name:
                // horizontalAccuracy becomes "Horizontal Accuracy".
                if (text.isNotEmpty()) rows.add(row(field.name.replace(Regex("([A-Z])"), " $1").replaceFirstChar { it.uppercase() }, text))
            }
            return rows
        }
    }

    object TypeCountTotal : BaseAbstractType() {
        /**
         * Anything but a CountTotalValueModel is stored as JsonNull; unreadable objects read back
         * as null.
         */
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement =
            (value as? CountTotalValueModel)?.let { json.encodeToJsonElement(CountTotalValueModel.serializer(), it) } ?: JsonNull

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            (element as? JsonObject)?.let { runCatching { json.decodeFromJsonElement(CountTotalValueModel.serializer(), it) }.getOrNull() }
    }

    object TypeStockItemsList : BaseAbstractType() {
        private val listSerializer = ListSerializer(StoreroomMaterials.serializer())

        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement =
            (value as? List<*>)?.filterIsInstance<StoreroomMaterials>()?.let { json.encodeToJsonElement(listSerializer, it) } ?: JsonNull

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            (element as? JsonArray)?.let { runCatching { json.decodeFromJsonElement(listSerializer, it) }.getOrNull() }
    }

    /**
     * A list of child rows (JSON, tasks, checklists, cost line items). Each row is a map of column
     * name to [CustomFieldData] of the child definitions ([AttributeDefinitionData.children]).
     */
    object TypeChildRows : BaseAbstractType() {
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement {
            // A DynamicCommitmentValue contributes its items, and a plain list is used as is. A
            // DynamicCommitmentValue with null items, or any other value, gives JsonNull.
            val rows = (value as? DynamicCommitmentValue)?.items ?: (value as? List<*>) ?: return JsonNull
            // Rows that are not maps are dropped. A CustomFieldData cell uses its own definition's
            // type. A raw cell uses the matching child definition, or is stored as text when no
            // child has that column.
            return JsonArray(rows.mapNotNull { row ->
                (row as? Map<*, *>)?.let { cells ->
                    JsonObject(cells.entries.associate { (key, cell) ->
                        key.toString() to when (cell) {
                            is CustomFieldData -> cell.attributeDefinition.baseAbstractType.toJsonElement(cell)
                            else -> childDefinition(definition, key.toString())?.let { it.baseAbstractType.toJsonElement(cell, it) }
                                ?: TypeString.toJsonElement(cell, definition)
                        }
                    })
                }
            })
        }

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? {
            // A column with no child definition gets a text definition named after the parent, so
            // column notes under id f1 gets id "f1.notes".
            val rows = (element as? JsonArray)?.mapNotNull { row ->
                (row as? JsonObject)?.entries?.associate { (column, cell) ->
                    val child = childDefinition(definition, column)
                        ?: AttributeDefinitionData(id = "${definition.id}.$column", columnName = column, parentId = definition.id)
                    column to CustomFieldData(child, child.baseAbstractType.fromJsonElement(child, cell))
                }
            } ?: return null
            // Cost line items are wrapped in DynamicCommitmentValue, which toJsonElement unwraps
            // again. Input that is not an array gives null.
            return if (definition.fieldType == FieldType.FieldTypeCostLineItemsList) DynamicCommitmentValue(items = rows) else rows
        }

        private fun childDefinition(definition: AttributeDefinitionData, column: String) =
            definition.children?.firstOrNull { it.columnName == column }
    }

    /** Fields whose content lives elsewhere (attachments, signatures): no value in the record. */
    object TypeNone : BaseAbstractType() {
        /**
         * Any non-null value is still stored, as text, through TypeString.
         */
        override fun toJsonElement(value: Any?, definition: AttributeDefinitionData): JsonElement =
            value?.let { TypeString.toJsonElement(it, definition) } ?: JsonNull

        override fun fromJsonElement(definition: AttributeDefinitionData, element: JsonElement?): Any? =
            TypeString.fromJsonElement(definition, element)
    }

    companion object {
        /**
         * Several FieldTypes can share one converter; for example, the five date kinds all map to
         * TypeDate. Types not listed fall back to TypeString.
         */
        fun of(fieldType: FieldType): BaseAbstractType = when (fieldType) {
            FieldType.FieldTypeInteger -> TypeInteger
            FieldType.FieldTypeDouble -> TypeDouble
            FieldType.FieldTypeBoolean -> TypeBoolean
            FieldType.FieldTypeDate, FieldType.FieldTypeDateOnly, FieldType.DATE, FieldType.DATETIME,
            FieldType.DateField -> TypeDate
            FieldType.CODED_VALUE, FieldType.CODED_VALUES, FieldType.CodedValueDomainField, FieldType.SELECT -> TypeCodedValue
            FieldType.FieldTypeChoiceWithInput -> TypeChoiceWithInput
            FieldType.FieldTypePositionMetaData -> TypePositionMetaData
            FieldType.FieldTypeCountAndTotal -> TypeCountTotal
            FieldType.FieldTypeStockItems, FieldType.FieldTypeStockItemList, FieldType.FieldTypeStoreroomMaterials -> TypeStockItemsList
            FieldType.FieldTypeJson, FieldType.FieldTypeJSON, FieldType.FieldTypeTasks,
            FieldType.FieldTypeCaseTaskChecklist, FieldType.FieldTypeCostLineItemsList -> TypeChildRows
            FieldType.FieldTypePhotos, FieldType.FieldTypeFile, FieldType.FieldTypeFolder, FieldType.FieldTypeSignature,
            FieldType.FieldTypeSignatures, FieldType.FieldTypeTimestampSignature, FieldType.ATTACHMENTS -> TypeNone
            else -> TypeString
        }
    }
}

/**
 * These aliases let other code name these types without the BaseAbstractType prefix.
 */
typealias TypeCodedValue = BaseAbstractType.TypeCodedValue
typealias TypeStockItemsList = BaseAbstractType.TypeStockItemsList
typealias TypeChoiceWithInput = BaseAbstractType.TypeChoiceWithInput
typealias TypePositionMetaData = BaseAbstractType.TypePositionMetaData

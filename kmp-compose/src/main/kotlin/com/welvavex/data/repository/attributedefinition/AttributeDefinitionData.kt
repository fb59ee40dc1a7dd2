package com.welvavex.data.repository.attributedefinition

import com.welvavex.data.repository.attributedefinition.attributeType.BaseAbstractType
import com.welvavex.data.repository.domainitem.CustomFieldValueInfo
import com.welvavex.data.repository.domainitem.FieldType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import tables.domain.Relationship

/**
 * One field of a form, as the config sync stored it (`AttributeDefinition`), with its parsed
 * [config]. [fieldType] picks the editor and [baseAbstractType] converts its values to and from
 * the record's `values_json`.
 */
data class AttributeDefinitionData(
    val id: String,
    val columnName: String,
    val description: String? = null,
    /** The field type as configured (e.g. "FieldTypeJson"). */
    val type: String = FieldType.FieldTypeString.name,
    val formdefinition: String? = null,
    val attributeDisplayGroup: String? = null,
    val domainName: String? = null,
    val required: Boolean = false,
    val readOnly: Boolean = false,
    val visibility: Boolean = true,
    val defaultValue: String? = null,
    val sortOrder: Long = 0,
    val config: Config? = null,
    val children: List<AttributeDefinitionData>? = null,
    val parentId: String? = null,
) {
    val attributeDefinitionId: String get() = id
    val fieldType: FieldType get() = FieldType.fromString(type)
    val originalType: String get() = type
    val baseAbstractType: BaseAbstractType get() = BaseAbstractType.of(fieldType)
    val instructions: String? get() = config?.instructions
    val script: String? get() = config?.script
    val parseValueRegex: String? get() = config?.parseValueRegex
    val referenceDataTable: String? get() = config?.referenceDataTable ?: domainName
    val weighting: Double? get() = config?.weighting
    val mapService: String? get() = config?.mapService

    /** Coded values of the field (domain value id to value), set once its domain is read. */
    var customFieldValueInfos: Map<String, CustomFieldValueInfo>? = null

    /**
     * The rules this field's value sets for other fields: child column name to, per value of this
     * field, the relationships naming the child values allowed.
     */
    var filteredFieldValues: Map<String, Map<Any, MutableSet<Relationship>>>? = null

    /** The default value after the relationship rules have filtered it. */
    @get:JvmName("defaultValueFilteredOrNull")
    var defaultValueFiltered: String? = null

    fun getDefaultValueFiltered(): String? = defaultValueFiltered ?: defaultValue

    /**
     * The choices of a drop-down editor of this field: its coded values ([enumListItems] when
     * given) with [enumValues], else yes/no ([labelTrue]/[labelFalse] for the values true/false).
     * The choice equal to [selectedItem] (compared as text; with [supportProjectJson] a JSON
     * primitive counts by its content) is checked; the one equal to the default is marked default.
     */
    fun getSpinnerItems(
        enumValues: Boolean,
        enumListItems: List<CustomFieldDropdownItem>?,
        labelTrue: String,
        labelFalse: String,
        selectedItem: Any?,
        supportProjectJson: Boolean,
    ): List<CustomFieldDropdownItem> {
        val selected = when {
            supportProjectJson && selectedItem is kotlinx.serialization.json.JsonPrimitive -> selectedItem.content
            else -> selectedItem?.toString()
        }
        val default = getDefaultValueFiltered()
        val choices: List<Pair<Any?, String?>> = when {
            enumValues && enumListItems != null -> enumListItems.map { it.value to it.displayValue }
            enumValues -> customFieldValueInfos.orEmpty().values.map { it.displayCode to it.displayValue }
            else -> listOf(true to labelTrue, false to labelFalse)
        }
        return choices.map { (value, label) ->
            CustomFieldDropdownItem(
                value = value,
                columnName = columnName,
                displayValue = label,
                defaultValue = default != null && default.equals(value.toString(), ignoreCase = true),
                isChecked = selected != null && selected.equals(value.toString(), ignoreCase = true),
            )
        }
    }

    /** The display-side settings of a field, stored as JSON in the form configuration. */
    @Serializable
    data class Config(
        val isRequired: Boolean? = null,
        val childAttributes: List<String>? = null,
        val units: String? = null,
        val fieldUnit: String? = null,
        val decimalsToDisplay: Int? = null,
        /** Bounds of a number field as configured (text; a bound that does not parse is no bound). */
        val minValue: String? = null,
        val maxValue: String? = null,
        /** The kind of value the config describes, as configured. */
        val type: String? = null,
        val mustBeUnique: Boolean? = null,
        val collapsible: Boolean? = null,
        val showLabelInCard: Boolean? = null,
        val showSort: Boolean? = null,
        val showFilter: Boolean? = null,
        val pagingSupported: Boolean? = null,
        val isStructuredData: Boolean? = null,
        val isSingleChildAttributeValue: Boolean? = null,
        val isOverrideChildMultiSelectValue: Boolean? = null,
        val overrideShowItemAsDropDown: Boolean? = null,
        val setDefaultValueWhenNull: Boolean? = null,
        val isAddButtonVisible: Boolean? = null,
        val isEditButtonVisible: Boolean? = null,
        val isDeleteButtonVisible: Boolean? = null,
        val isCanViewDetailScreen: Boolean? = null,
        val isHyperLinkAvailable: Boolean? = null,
        val mergeValues: Boolean? = null,
        val maxNumberOfRelatedDomainItems: Int? = null,
        val fieldInfoMessage: String? = null,
        val title: String? = null,
        val pageTitle: Map<String, AddEditLabels>? = null,
        val pageNextButtonTitle: Map<String, AddEditLabels>? = null,
        val pageFields: Map<String, List<Field>>? = null,
        val startDateColumnName: String? = null,
        val splitChildAttributeValueByAttribute: String? = null,
        val summaryDisplayFields: List<String>? = null,
        val relatedDomainItemAttributeColumnName: String? = null,
        val relatedDomainItemProperties: List<String>? = null,
        val displayTextTemplate: String? = null,
        val valueTemplate: String? = null,
        val weatherFieldType: WeatherFieldType? = null,
        val instructions: String? = null,
        val script: String? = null,
        val parseValueRegex: String? = null,
        val referenceDataTable: String? = null,
        val weighting: Double? = null,
        val mapService: String? = null,
        /** Titles of the two inputs of a count-and-total field. */
        val countTitle: String? = null,
        val totalTitle: String? = null,
    ) {
        companion object {
            private val json = Json { ignoreUnknownKeys = true; isLenient = true }

            /** Reads the stored JSON; missing or unreadable JSON gives no config. */
            fun parse(text: String?): Config? =
                text?.takeIf { it.isNotBlank() }?.let { runCatching { json.decodeFromString(serializer(), it) }.getOrNull() }
        }
    }

    /** One field on a page of a multi-page child form. */
    @Serializable
    data class Field(val columnName: String, val label: String? = null, val required: Boolean? = null)

    /** Which part of the local weather a weather field shows. */
    @Serializable
    enum class WeatherFieldType {
        NONE,
        WEATHER_LOCATION,
        WEATHER_TEMPERATURE_F,
        WEATHER_TEMPERATURE_C,
        WEATHER_TEMPERATURE_HILO_F,
        WEATHER_TEMPERATURE_HILO_C,
        WEATHER_CONDITION,
        WEATHER_PRECIPITATION_IN,
        WEATHER_PRECIPITATION_MM,
        WEATHER_PRECIPITATION_PERCENT,
        WEATHER_HUMIDITY,
        WEATHER_WIND_SPEED_MPH,
        WEATHER_WIND_SPEED_KPH,
        WEATHER_WIND_DIRECTION,
    }
}

/** The form field as the config sync stored it, with its children (fields whose parent it is). */
fun tables.forms.AttributeDefinition.toAttributeDefinitionData(
    children: List<AttributeDefinitionData>? = null,
): AttributeDefinitionData {
    val config = AttributeDefinitionData.Config.parse(config_json)
    return AttributeDefinitionData(
        id = id,
        columnName = columnname,
        description = displayname,
        type = fieldtype,
        formdefinition = formdefinition_id,
        attributeDisplayGroup = displaygroup_id,
        domainName = domainname,
        required = required,
        readOnly = readonly,
        visibility = !hidden,
        defaultValue = defaultvalue,
        sortOrder = displayorder,
        config = config,
        children = children,
        parentId = parent_id,
    )
}

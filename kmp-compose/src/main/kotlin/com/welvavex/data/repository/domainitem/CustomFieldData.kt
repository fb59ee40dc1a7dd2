package com.welvavex.data.repository.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import tables.domain.Relationship

/**
 * One field of an open form: its definition and its current [value] (typed as
 * [AttributeDefinitionData.baseAbstractType] reads it from the record's `values_json`).
 */
class CustomFieldData(
    val attributeDefinition: AttributeDefinitionData,
    var value: Any?,
    visible: Boolean = attributeDefinition.visibility,
    var multiSelect: Boolean = false,
) {
    val columnName: String get() = attributeDefinition.columnName
    val fieldType: FieldType get() = attributeDefinition.fieldType
    val aliasName: String get() = attributeDefinition.description ?: attributeDefinition.columnName
    val editable: Boolean get() = !attributeDefinition.readOnly
    val editableInEditMode: Boolean get() = !attributeDefinition.readOnly
    val mandatory: Boolean get() = attributeDefinition.required || attributeDefinition.config?.isRequired == true
    val collapsible: Boolean get() = attributeDefinition.config?.collapsible ?: false
    val standout: Boolean = false
    val showFillButton: Boolean get() = fieldType == FieldType.FieldTypePositionMetaData
    val length: Long? = null
    var categoryColor: String? = null
    var fieldAttachmentCount: Int = 0
    var isScriptRunning: Boolean = false

    var isVisible: Boolean = visible
        private set
    var indent: Boolean = false
    val isIndent: Boolean get() = indent

    /** Set by a form script; when set it decides the visibility instead of the relationship rules. */
    var isVisibleOverride: Boolean? = null

    /** The coded values the relationship rules leave selectable (all of them when a rule lifts the limit); null before any rule ran. */
    @set:JvmName("assignFilteredDropDownItems")
    var filteredDropDownItems: List<CustomFieldDropdownItem>? = null

    /** Shows or hides the field; true when that changed it. */
    fun setVisible(visible: Boolean): Boolean {
        val changed = isVisible != visible
        isVisible = visible
        return changed
    }

    /**
     * Limits the coded values to the child values of [filteredValues] (null lifts the limit). With
     * [applyValue], a single remaining value is taken as the value and a value no longer allowed
     * is cleared; with [applyDefaultValue], [defaultValueFiltered] is taken. True when the value
     * or the visibility changed.
     */
    fun setFilteredValues(
        filteredValues: Set<Relationship>?,
        applyValue: Boolean,
        visible: Boolean,
        applyDefaultValue: Boolean = false,
        defaultValueFiltered: String? = null,
    ): Boolean {
        val oldValue = value
        val allowed = filteredValues?.mapNotNull { it.childvalue }?.toSet()
        val infos = attributeDefinition.customFieldValueInfos.orEmpty().values
        val items = infos.filter { allowed == null || it.domainValue.code in allowed || it.domainValue.id in allowed }
        filteredDropDownItems = items.map {
            CustomFieldDropdownItem(columnName = columnName, value = it.domainValue.code, displayValue = it.displayValue, additionalDisplayText = it.domainValue.values_json)
        }
        attributeDefinition.defaultValueFiltered = defaultValueFiltered ?: attributeDefinition.defaultValueFiltered
        if (applyDefaultValue && defaultValueFiltered != null) {
            value = defaultValueFiltered
        } else if (applyValue && allowed != null) {
            if (items.size == 1 && !multiSelect) value = items.first().domainValue.code
            else if (value != null && items.none { it.domainValue.code == value.toString() }) value = null
        }
        val visibilityChanged = setVisible(visible)
        return oldValue != value || visibilityChanged
    }

    /** True when the field holds no value: null, blank text, or an empty list or map. */
    fun isEmpty(): Boolean = when (val v = value) {
        null -> true
        is String -> v.isBlank()
        is Collection<*> -> v.isEmpty()
        is Map<*, *> -> v.isEmpty()
        else -> false
    }

    fun setFilteredDropDownItems(items: List<CustomFieldDropdownItem>?) {
        filteredDropDownItems = items
    }

    override fun toString(): String = "CustomFieldData($columnName=$value)"
}

/** A page (display group) of a form and the column names of its fields. */
data class CustomFieldPage(
    val id: String,
    val name: String?,
    val fields: MutableList<String> = mutableListOf(),
    val displayAsTab: Boolean = false,
    val isScrollable: Boolean = true,
    var hasLocationField: Boolean = false,
    val repeatKey: String? = null,
    /** False when none of the page's fields is visible: the page is not listed. */
    val show: Boolean = true,
    /** True until a field that always lays out (photos, records, tasks, checklist) is put on the page. */
    val isEmpty: Boolean = true,
    var hasWeatherField: Boolean = false,
    /** The column name of the page's first field, to scroll to. */
    var attributeUIStateColumnName: String? = null,
    /** False for a page shown read-only (the general page of an asset record under another record). */
    val isEditable: Boolean = true,
) {
    val displayGroupName: String? get() = name
}

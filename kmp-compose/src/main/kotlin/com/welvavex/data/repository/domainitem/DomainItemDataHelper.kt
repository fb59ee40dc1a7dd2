/*
 * Turns the form configuration in the config database and a record's stored data in the work
 * database into the per-field models a form edits. getFormAttributeDefinitions builds the
 * attribute definitions, each given its coded values and relationship rules by withDomain.
 * getDomainItemFormAttributes and getNewDomainItemFormAttributes then pair each definition with a
 * value taken from values_json, the geometry or the relationship table. Nothing is cached between
 * calls.
 */
package com.welvavex.data.repository.domainitem

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.toAttributeDefinitionData
import tables.domain.DomainItemClassification
import tables.domain.Relationship
import tables.forms.DomainValue
import tables.forms.FormDefinition

/**
 * Builds the fields of a record's form from the form configuration (config database) and the
 * record's stored values.
 */
interface DomainItemDataHelperInterface {
    /** The form a record of type [typeId] is edited with. */
    fun getFormDefinitionByDomainItemStatusAndTypeId(
        statusId: String?,
        typeId: String,
        requiresUserAction: Boolean? = null,
    ): FormDefinition?

    /** The attribute definitions of a form, child fields under their parent, with their coded values and rules. */
    fun getFormAttributeDefinitions(formDefinitionId: String): List<AttributeDefinitionData>

    /** The fields of [domainItemData]'s form holding its stored values, by column name. */
    fun getDomainItemFormAttributes(
        domainItemData: DomainItemData,
        formDefinitionAttributes: Collection<AttributeDefinitionData>,
    ): Map<String, CustomFieldData>

    /** The configured default values of a new record's fields, by column name. */
    fun getDefaultValues(
        domainItemTypeId: String,
        attributeDefinitions: Collection<AttributeDefinitionData>,
        onDisplayValue: (Any?) -> Unit = {},
    ): Map<String, Any?>

    /** The fields of a new record by column name: defaults, the assets it is made for, the record it is made under. */
    fun getNewDomainItemFormAttributes(
        domainItemTypeId: String,
        attributeDefinitions: Collection<AttributeDefinitionData>,
        defaultValues: Map<String, Any?>,
        domainItemData: DomainItemData,
        childGisDomainItems: Map<String, List<DomainItemDisplayItem>>,
        parentDomainItem: DomainItemDisplayItem?,
    ): Map<String, CustomFieldData>

    /** The record as a list entry (its type's form and card layout). */
    fun getChildDomainItemListItem(domainItem: DomainItemData): DomainItemListItem?

    fun getDomainItemClassificationById(classificationId: String): DomainItemClassification?

    /** The classification records are created in: the current one, else the first of the app. */
    fun getDefaultCreatableClassification(): DomainItemClassification?

    /** The field [columnName] of [domainItem] on form [formDefinitionId]. */
    fun getCustomFieldData(columnName: String, formDefinitionId: String, domainItem: DomainItemData?): CustomFieldData?

    /** The coded value the field [propertyString] of [domainItem] holds. */
    fun getProperty(domainItem: DomainItemData, propertyString: String, formDefinitionId: String): DomainValueData?
}

/**
 * Adds the coded values of the field's domain ([domainValues] by domain name) and the rules its value sets for other
 * fields (those of [relationships] whose parent attribute it is); the form's fields and the config cache's alike.
 */
fun AttributeDefinitionData.withDomain(domainValues: (String) -> List<DomainValue>?, relationships: List<Relationship>): AttributeDefinitionData {
    // With no domain name the coded values stay as they were, and when the lookup returns null
    // they become null. Codes are the map keys, so of two domain values with the same code only
    // the last is kept.
    domainName?.let { name ->
        customFieldValueInfos = domainValues(name)?.map { it.toDomainValueData() }?.associate { it.code to CustomFieldValueInfo(it) }
    }
    val rules = relationships.filter { it.parentattribute == columnName }
    if (rules.isNotEmpty()) {
        // The result maps child column to parent value to rules. Example: two rules (child "b",
        // value "x") and one with no parent value give {"b": {"x": {r1, r2}, "": {r3}}}. Without
        // matching rules the earlier filteredFieldValues stays.
        filteredFieldValues = rules.groupBy { it.childattribute }.mapValues { (_, byChild) ->
            byChild.groupBy<Relationship, Any> { it.parentvalue ?: "" }.mapValues { it.value.toMutableSet() }
        }
    }
    // The definition is changed in place and returned for chaining.
    return this
}

class DomainItemDataHelper(
    private val databases: SessionDatabases = SessionDatabases(),
) : DomainItemDataHelperInterface {
    /**
     * These are getters, so each query uses whichever databases SessionDatabases holds at that
     * moment.
     */
    private val configDb get() = databases.config
    private val work get() = databases.work

    /**
     * The form comes from the record type's formdefinition column; the result is null when the
     * type or its form is not found.
     */
    override fun getFormDefinitionByDomainItemStatusAndTypeId(
        statusId: String?,
        typeId: String,
        requiresUserAction: Boolean?,
    ): FormDefinition? = configDb.domainItemTypeQueries.findById(typeId).executeAsOneOrNull()
        ?.formdefinition?.let { configDb.formDefinitionQueries.getById(it).executeAsOneOrNull() }

    override fun getFormAttributeDefinitions(formDefinitionId: String): List<AttributeDefinitionData> {
        val rows = configDb.attributeDefinitionQueries.findByFormDefinitionId(formDefinitionId).executeAsList()
        // child fields (of list fields) name their parent field
        val childrenOf = rows.filter { it.parent_id != null }.groupBy { it.parent_id!! }
        // All relationship rows are read once and shared by every field, while domain values are
        // queried once for each field that names a domain.
        val relationships = configDb.relationshipQueries.selectAll().executeAsList()
        val domainValues = { name: String -> configDb.domainValueQueries.getDomainValuesByDomainName(name).executeAsList() }
        // Only top-level rows are returned, each with its direct children (one level). A row whose
        // parent_id does not name a top-level row of this form is left out. Fields are sorted by
        // sortOrder, and children keep query order.
        return rows.filter { it.parent_id == null }.map { row ->
            val children = childrenOf[row.id]?.map { it.toAttributeDefinitionData().copy(parentId = row.id).withDomain(domainValues, relationships) }
            row.toAttributeDefinitionData(children).withDomain(domainValues, relationships)
        }.sortedBy { it.sortOrder }
    }

    override fun getDomainItemFormAttributes(
        domainItemData: DomainItemData,
        formDefinitionAttributes: Collection<AttributeDefinitionData>,
    ): Map<String, CustomFieldData> {
        val values = domainItemData.values_json?.valuesMap.orEmpty()
        // The relationship tables are read only when a domain-items or assets field asks for them,
        // and at most once per call.
        val related by lazy { relatedItems(domainItemData.internalid) }
        return formDefinitionAttributes.associateBy({ it.columnName }) { def ->
            val value = when (def.fieldType) {
                // The field gets the records related through a link type equal to its column name;
                // with none, it gets an empty list, never null.
                FieldType.FieldTypeDomainItems, FieldType.FieldTypeAssets -> related[def.columnName].orEmpty()
                FieldType.FieldTypeGeometry -> domainItemData.geometry
                // a date as the form's date fields read it (an Instant), not the stored milliseconds
                FieldType.FieldTypeDate, FieldType.FieldTypeDateOnly -> (values[def.columnName]?.let { def.baseAbstractType.fromJsonElement(def, it) } as? Long)?.let { kotlinx.datetime.Instant.fromEpochMilliseconds(it) }
                else -> values[def.columnName]?.let { def.baseAbstractType.fromJsonElement(def, it) }
            }
            // multiSelect is set only for a coded-value field whose stored value reads as a
            // collection.
            CustomFieldData(def, value, multiSelect = value is Collection<*> && def.fieldType == FieldType.CODED_VALUE)
        }
    }

    /**
     * Children whose record is missing from the work database are dropped, and a relationship
     * without a linkType is grouped under CHILD_RELATION_ATTRIBUTE.
     */
    private fun relatedItems(parentId: Long): Map<String, List<DomainItemDisplayItem>> =
        work.domainItemRelationshipQueries.findByParent(parentId).executeAsList()
            .mapNotNull { rel ->
                work.domainItemQueries.findByInternalId(rel.child_domainitem_id).executeAsOneOrNull()
                    ?.let { (rel.linkType ?: CHILD_RELATION_ATTRIBUTE) to DomainItemDisplayItem(it.toDomainItemData()) }
            }
            .groupBy({ it.first }, { it.second })

    override fun getDefaultValues(
        domainItemTypeId: String,
        attributeDefinitions: Collection<AttributeDefinitionData>,
        onDisplayValue: (Any?) -> Unit,
    ): Map<String, Any?> {
        // Only definitions whose getDefaultValueFiltered returns text produce an entry. The text
        // is converted by the field's base type, so an entry can hold null.
        val defaults = attributeDefinitions.mapNotNull { def ->
            def.getDefaultValueFiltered()?.let { text -> def.columnName to def.baseAbstractType.fromStringJsonField(def, text) }
        }.toMap()
        val displayField = configDb.domainItemTypeQueries.findById(domainItemTypeId).executeAsOneOrNull()?.display_field
        // onDisplayValue is called only when the type has a display field and that field's default
        // is not null.
        displayField?.let { defaults[it] }?.let(onDisplayValue)
        return defaults
    }

    override fun getNewDomainItemFormAttributes(
        domainItemTypeId: String,
        attributeDefinitions: Collection<AttributeDefinitionData>,
        defaultValues: Map<String, Any?>,
        domainItemData: DomainItemData,
        childGisDomainItems: Map<String, List<DomainItemDisplayItem>>,
        parentDomainItem: DomainItemDisplayItem?,
    ): Map<String, CustomFieldData> {
        // Stored values come first, and defaults fill only what is null there; stored dates arrive
        // as Instants.
        val stored = getDomainItemFormAttributes(domainItemData, attributeDefinitions)
        // getDomainItemFormAttributes gives domain-items and assets fields an empty list rather
        // than null, so defaultValues never reach those fields.
        return attributeDefinitions.associateBy({ it.columnName }) { def ->
            val value = when {
                // Asset fields take the assets under their own column, else those under
                // ASSET_RELATION_ATTRIBUTE, else an empty list.
                def.fieldType == FieldType.FieldTypeAssets || def.columnName == ASSET_RELATION_ATTRIBUTE ->
                    childGisDomainItems[def.columnName] ?: childGisDomainItems[ASSET_RELATION_ATTRIBUTE].orEmpty()
                // A domain-items field configured with a related attribute column gets the record
                // this one is created under.
                def.fieldType == FieldType.FieldTypeDomainItems && parentDomainItem != null &&
                    def.config?.relatedDomainItemAttributeColumnName != null -> listOf(parentDomainItem)
                else -> stored[def.columnName]?.value ?: defaultValues[def.columnName]
            }
            CustomFieldData(def, value)
        }
    }

    override fun getChildDomainItemListItem(domainItem: DomainItemData): DomainItemListItem? {
        // The result is null when the type or its form is missing, so a record of unknown type is
        // not listed.
        val type = configDb.domainItemTypeQueries.findById(domainItem.domainitemtype_id).executeAsOneOrNull() ?: return null
        val form = type.formdefinition?.let { configDb.formDefinitionQueries.getById(it).executeAsOneOrNull() } ?: return null
        // The title falls back to the type name, and the classification to the type's, then to "".
        return DomainItemListItem(
            domainItem = domainItem,
            title = domainItem.displayname ?: type.name,
            domainItemTypeId = type._id,
            classificationId = domainItem.classification_id ?: type.domain_item_classification_id ?: "",
            formDefinition = form,
            cardConfig = CardConfig.parse(form.card_config),
            featureInfo = configDb.featureInfoOf(type._id),
        )
    }

    override fun getDomainItemClassificationById(classificationId: String): DomainItemClassification? =
        configDb.domainItemClassificationQueries.findById(classificationId).executeAsOneOrNull()

    /**
     * A current classification id that matches no row falls through to the application's first
     * classification, then to the first of all.
     */
    override fun getDefaultCreatableClassification(): DomainItemClassification? =
        GlobalState.currentClassificationId?.let { getDomainItemClassificationById(it) }
            ?: GlobalState.currentApplicationId?.let { configDb.domainItemClassificationQueries.findByAppId(it).executeAsList().firstOrNull() }
            ?: configDb.domainItemClassificationQueries.selectAll().executeAsList().firstOrNull()

    override fun getCustomFieldData(columnName: String, formDefinitionId: String, domainItem: DomainItemData?): CustomFieldData? {
        // All of the form's definitions, with their domain and relationship queries, are rebuilt
        // on each call.
        val def = getFormAttributeDefinitions(formDefinitionId).firstOrNull { it.columnName == columnName } ?: return null
        // Without a record, the field comes back with a null value.
        val item = domainItem ?: return CustomFieldData(def, null)
        return getDomainItemFormAttributes(item, listOf(def))[def.columnName]
    }

    override fun getProperty(domainItem: DomainItemData, propertyString: String, formDefinitionId: String): DomainValueData? {
        val field = getCustomFieldData(propertyString, formDefinitionId, domainItem) ?: return null
        // For a multi-select value the first element is used: ["A", "B"] gives code "A".
        val code = (field.value as? Collection<*>)?.firstOrNull()?.toString() ?: field.value?.toString() ?: return null
        // The result is null when the code is not among the field's coded values.
        return field.attributeDefinition.customFieldValueInfos?.get(code)?.domainValue
    }
}

/*
 * Copies a downloaded PlatformConfiguration into the configuration database inside one
 * transaction. Most configuration tables are cleared first and then refilled from the matching
 * config lists. Rows that point at each other are built from the config objects, not from the
 * tables, so the insert order does not matter. Examples are a classification's quick actions and a
 * form's map layer. Record types the configuration gives to no application fall back to the
 * caller's appIds.
 */
package com.welvavex.data.sync.common

import com.welvavex.config.ConfigDatabase
import com.welvavex.unity.api.model.PlatformConfiguration
import tables.action.Action
import tables.action.Action_DomainItemType
import tables.apps.Application
import tables.apps.Application_WebMapConfig
import tables.classification.CategoryValue
import tables.domain.DomainItemClassification
import tables.domain.DomainItemTypeMapLayer
import tables.map.MapLayer
import tables.domain.Relationship
import tables.forms.AttributeDefinition
import tables.forms.AttributeDisplayGroup
import tables.forms.DomainValue
import tables.forms.FormDefinition
import tables.workflow.DomainItemStatus
import tables.workflow.SavedQueryDefinition
import tables.workflow.DomainItemType

/**
 * Writes an organisation's field configuration into the user's configuration database, replacing
 * what the last config sync wrote. Record types whose app the configuration leaves open belong to
 * every app in [appIds] (e-Builder: every project).
 */
internal fun ConfigDatabase.replaceConfiguration(config: PlatformConfiguration, appIds: List<String> = emptyList()) {
    // Because the deletes and inserts share one transaction, a failing insert leaves the
    // configuration from the previous sync in place rather than a half-cleared set.
    transaction {
        // The application table is not in this list. Application rows from earlier syncs stay, and
        // those whose id comes back are written again below.
        domainItemTypeQueries.deleteAll()
        domainItemClassificationQueries.deleteAll()
        formDefinitionQueries.deleteAll()
        attributeDefinitionQueries.deleteAll()
        attributeDisplayGroupQueries.deleteAll()
        domainValueQueries.deleteAll()
        relationshipQueries.deleteAll()
        application_WebMapConfigQueries.deleteAll()
        actionQueries.deleteAll()
        domainItemStatusQueries.deleteAll()
        savedQueryDefinitionQueries.deleteAll()
        action_DomainItemTypeQueries.deleteAll()
        mapLayerQueries.deleteAll()
        domainItemTypeMapLayerQueries.deleteAll()
        categoryValueQueries.deleteAll()

        config.applications.forEach { app ->
            applicationQueries.insertOrReplace(
                Application(
                    id = app.id, appId = app.id, title = app.name, description = app.description, projectId = null,
                    documentRootId = null, rootDocumentId = null, formDefinitionId = null, iconPath = null, statusName = null,
                    startDate = null, targetDate = null, location = null, syncStatus = null, lastOpened = null, parentAppId = null,
                    applicationPicturePath = null, lastCustomFieldsSync = null,
                ),
            )
        }
        // Maps a classification id to its quick action JSON text. When two entries share a
        // classification id, the later one wins.
        val quickActions = config.quickActions.associate { it.classificationId to it.config.toString() }
        // Owners are the applications that list the type's id, in config order, and only the first
        // one is stored. For example, a type listed by apps A and B gets app_id A. A type listed
        // by none with appIds [P1, P2] gets P1. A type listed by none with empty appIds gets null.
        config.domainItemTypes.forEach { type ->
            val owners = config.applications.filter { type.id in it.domainItemTypeIds }.map { it.id }.ifEmpty { appIds }
            // The classification row is built from the type: its alias, name and display code come
            // from the type's name and short code. Its quick actions are looked up by the
            // classification id.
            domainItemClassificationQueries.insertOrReplace(
                DomainItemClassification(
                    id = type.classificationId, shortCode = type.shortCode, alias = type.name, displayCode = type.shortCode,
                    app_id = owners.firstOrNull(), quickActionConfig = quickActions[type.classificationId], name = type.name,
                ),
            )
            // The type keeps the source name and the preSave, postLoad and onAttributeChanged
            // scripts exactly as the configuration gives them.
            domainItemTypeQueries.insertOrReplace(
                DomainItemType(
                    _id = type.id, name = type.name, description = type.name, formdefinition = type.formId, initialstatus_id = type.initialStatusId,
                    domain_item_classification_id = type.classificationId, app_id = owners.firstOrNull(),
                    geometry_type = type.geometryType, display_field = null, source = type.source,
                    preSave = type.preSave, postLoad = type.postLoad, onAttributeChanged = type.onAttributeChanged,
                ),
            )
        }
        // For maplayer_id, only a link with no compatible type and no attribute definition counts;
        // a form with no such link gets null. Booleans and JSON go in as text or 1/0. For example,
        // disableDigitization true is stored as 1, and tolerances are stored as their toString
        // text.
        config.forms.forEach { form ->
            formDefinitionQueries.insertOrReplace(
                FormDefinition(
                    _id = form.id, name = form.name, description = null, geometryType = form.geometryType,
                    // the layer that draws the records of the form's type (the map's filter keeps them while it is shown)
                    maplayer_id = config.domainItemTypeMapLayers.firstOrNull { it.domainItemTypeId == form.domainItemTypeId && it.compatibleDomainItemTypeId == null && it.attributeDefinition == null }?.mapLayerId,
                    version = 0, onattributechanged = form.onAttributeChanged, postload = form.postLoad, presave = form.preSave, card_config = form.cardConfig?.toString(),
                    tilt_tolerance = form.tiltTolerance?.toString(), accuracy_tolerance = form.accuracyTolerance?.toString(),
                    disable_digitization = if (form.disableDigitization) 1 else 0,
                ),
            )
            // Display groups are keyed to the form that holds them, and their sortOrder is stored
            // as a Long.
            form.displayGroups.forEach { group ->
                attributeDisplayGroupQueries.insertOrReplace(AttributeDisplayGroup(group.id, form.id, group.name, group.sortOrder.toLong(), false, group.displayAsTab))
            }
            // Attributes always start as not read-only, not hidden, with no default value and no
            // parent. Only required, the label, the field type, the domain and the config JSON
            // come from the configuration.
            form.attributes.forEach { attribute ->
                attributeDefinitionQueries.insertOrReplace(
                    AttributeDefinition(
                        id = attribute.id, formdefinition_id = form.id, displaygroup_id = attribute.displayGroupId, columnname = attribute.columnName,
                        displayname = attribute.label, fieldtype = attribute.fieldType, domainname = attribute.domainName,
                        required = attribute.required, readonly = false, hidden = false, defaultvalue = null,
                        displayorder = attribute.sortOrder.toLong(), config_json = attribute.config?.toString(), parent_id = null,
                    ),
                )
            }
        }
        // The id joins domain name and code, so domain Status with code OPEN gets Status:OPEN.
        // displayorder is the position in the whole domainValues list, not within one domain. The
        // first value of a second domain can therefore have order 7.
        config.domainValues.forEachIndexed { index, value ->
            domainValueQueries.insertOrReplace(
                DomainValue(
                    id = "${value.domainName}:${value.code}", domainname = value.domainName, code = value.code,
                    description = value.value, categoryvalue = value.categoryValue, displayorder = index.toLong(), values_json = value.options?.toString(),
                ),
            )
        }
        // Category values are copied as they are, with precedence widened to Long.
        config.categoryValues.forEach { value ->
            categoryValueQueries.insertOrReplace(
                CategoryValue(value.id, value.categoryId, value.name, value.description, value.colour, value.precedence.toLong()),
            )
        }
        config.relationships.forEach { relationship ->
            relationshipQueries.insertOrReplace(
                Relationship(
                    id = relationship.id, parentattribute = relationship.parentAttribute, parentvalue = relationship.parentValue,
                    childattribute = relationship.childAttribute, childvalue = relationship.childValue, defaultvalue = relationship.defaultValue,
                ),
            )
        }
        // The status id joins prefix and code with an underscore. Prefix WO with code OPEN gives
        // WO_OPEN.
        config.domainItemStatuses.forEach { status ->
            domainItemStatusQueries.insertOrReplace(
                DomainItemStatus("${status.prefix}_${status.code}", status.code, status.description, status.enableRequiredValidation),
            )
        }
        // The search is stored as its toString text, next to its classification and app.
        config.savedQueries.forEach { query ->
            savedQueryDefinitionQueries.insertOrReplace(SavedQueryDefinition(query.id, query.classificationId, query.appId, query.name, query.search.toString()))
        }
        // The type ids are stored as one comma-joined string. For example, [T1, T2] becomes T1,T2,
        // and an empty list becomes null rather than an empty string.
        config.actions.forEach { action ->
            actionQueries.insertOrReplace(
                Action(
                    _id = action.id, name = action.name, description = action.description, fromstatus_id = action.fromStatusId,
                    tostatus_id = action.toStatusId, filter = action.filter, requiresInternet = action.requiresInternet, script = action.script,
                    domainitemtype_ids = action.domainItemTypeIds.joinToString(",").ifEmpty { null },
                ),
            )
            // the types an action creates a record of (the command drills down to create one), not those it is taken on
            action.createDomainItemTypeIds.forEach { typeId -> action_DomainItemTypeQueries.insertOrReplace(Action_DomainItemType(action.id, typeId)) }
        }
        // The web map's name fills both the name and the title column.
        config.webMapConfigs.forEach { webMap ->
            application_WebMapConfigQueries.insertOrReplace(
                Application_WebMapConfig(
                    appId = webMap.applicationId, webmapid = webMap.webMapId, name = webMap.name, title = webMap.name,
                    portalurl = webMap.portalUrl, clientId = webMap.clientId,
                ),
            )
        }
        // Layers keep their application, type and visibility flags, and displayOrder is widened to
        // Long.
        config.mapLayers.forEach { layer ->
            mapLayerQueries.insertOrReplace(
                MapLayer(
                    id = layer.id, app_id = layer.applicationId, layerDisplayName = layer.name, url = layer.url,
                    entitytype = layer.entityType, layerType = layer.layerType, isBasemap = layer.isBasemap,
                    isVisible = layer.isVisible, isSearchable = layer.isSearchable, displayorder = layer.displayOrder.toLong(),
                ),
            )
        }
        // Links are stored with their optional compatible type and attribute definition. The form
        // step above read these same links from the config, not from this table.
        config.domainItemTypeMapLayers.forEach { link ->
            domainItemTypeMapLayerQueries.insertOrReplace(
                DomainItemTypeMapLayer(link.domainItemTypeId, link.mapLayerId, link.compatibleDomainItemTypeId, link.attributeDefinition),
            )
        }
    }
}

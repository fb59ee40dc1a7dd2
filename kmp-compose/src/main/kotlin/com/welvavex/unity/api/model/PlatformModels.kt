package com.welvavex.unity.api.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** One single sign-on provider of an organisation, as the platform server describes it. */
@Serializable
data class OrganisationSsoConfig(
    val idpId: Long,
    val providerName: String? = null,
    val clientId: String? = null,
    val baseUrl: String? = null,
    val tokenUrl: String? = null,
    val authorizeUrl: String? = null,
    val scope: String? = null,
    val integrationBaseUrl: String? = null,
)

/** An organisation found by name on the platform server: its back end, where that is, and how users sign in. */
@Serializable
data class RemoteOrganisation(
    val id: String,
    val name: String? = null,
    val description: String? = null,
    val backendType: String,
    val url: String,
    val accountId: String? = null,
    val gisUrl: String? = null,
    val analyticsEnabled: Boolean = false,
    val ssoConfig: List<OrganisationSsoConfig>? = null,
)

/** An organisation's field configuration, as config sync downloads it. */
@Serializable
data class PlatformConfiguration(
    val version: String = "",
    val applications: List<PlatformApplication> = emptyList(),
    val domainItemTypes: List<PlatformDomainItemType> = emptyList(),
    val forms: List<PlatformForm> = emptyList(),
    val domainValues: List<PlatformDomainValue> = emptyList(),
    val relationships: List<PlatformRelationship> = emptyList(),
    val webMapConfigs: List<PlatformWebMapConfig> = emptyList(),
    val quickActions: List<PlatformQuickActions> = emptyList(),
    val actions: List<PlatformAction> = emptyList(),
    val domainItemStatuses: List<PlatformDomainItemStatus> = emptyList(),
    val savedQueries: List<PlatformSavedQuery> = emptyList(),
    val mapLayers: List<PlatformMapLayer> = emptyList(),
    val domainItemTypeMapLayers: List<PlatformDomainItemTypeMapLayer> = emptyList(),
    val categoryValues: List<PlatformCategoryValue> = emptyList(),
)

/** A value of a category (a colour and a rank) that domain values belong to: cards are coloured, lists ranked, form scripts read it. */
@Serializable
data class PlatformCategoryValue(
    val id: String, val categoryId: String, val name: String, val description: String? = null, val colour: String? = null,
    val precedence: Int = 0,
)

/** A map layer of an app: a web map's feature layer ([url]), a basemap, or the layer a record type is drawn on (no url). */
@Serializable
data class PlatformMapLayer(
    val id: String, val applicationId: String, val name: String, val url: String? = null, val entityType: String? = null,
    val layerType: String? = null, val isBasemap: Boolean = false, val isVisible: Boolean = true,
    val isSearchable: Boolean = false, val displayOrder: Int = 0,
)

/**
 * A record type's link to a map layer: the layer its records are drawn on, or a layer whose features records of
 * [compatibleDomainItemTypeId] can be made for (offered through the attribute [attributeDefinition], when set).
 */
@Serializable
data class PlatformDomainItemTypeMapLayer(
    val domainItemTypeId: String, val mapLayerId: String, val compatibleDomainItemTypeId: String? = null,
    val attributeDefinition: String? = null,
)

/** A saved query of a classification: the back end's search (Cityworks: a work order search request) that lists its records. */
@Serializable
data class PlatformSavedQuery(val id: Long, val classificationId: String, val appId: String? = null, val name: String, val search: JsonObject)

/**
 * A status a record can have; kept under the key "<prefix>_<code>" (the prefix: the record type's
 * source, else its id), with whether saving in it checks the required fields.
 */
@Serializable
data class PlatformDomainItemStatus(
    val prefix: String, val code: String, val description: String? = null, val enableRequiredValidation: Boolean = true,
)

/** A workflow action: it takes a record of the listed types from one status to another. */
@Serializable
data class PlatformAction(
    val id: String, val name: String, val description: String? = null, val fromStatusId: String? = null,
    val toStatusId: String? = null, val filter: String? = null, val requiresInternet: Boolean = false,
    val script: String? = null, val domainItemTypeIds: List<String> = emptyList(),
    /** The record types the action creates a record of, under the record it is taken on (none: it only moves the status). */
    val createDomainItemTypeIds: List<String> = emptyList(),
)

@Serializable
data class PlatformApplication(val id: String, val name: String, val description: String? = null, val domainItemTypeIds: List<String> = emptyList())

@Serializable
data class PlatformDomainItemType(
    val id: String, val name: String, val shortCode: String, val classificationId: String,
    val source: String? = null, val formId: String? = null, val geometryType: String? = null,
    /** The type's own form rules (JavaScript); each one, when set, runs instead of the form's. */
    val preSave: String? = null, val postLoad: String? = null, val onAttributeChanged: String? = null,
    /** The status a new record of the type starts in. */
    val initialStatusId: String? = null,
)

@Serializable
data class PlatformForm(
    val id: String, val name: String, val domainItemTypeId: String, val geometryType: String? = null, val attributes: List<PlatformAttribute> = emptyList(),
    /** The tolerances of the positions collected on the form (TiltTolerance / AccuracyTolerance as JSON). */
    val tiltTolerance: JsonObject? = null, val accuracyTolerance: JsonObject? = null, val disableDigitization: Boolean = false,
    /** The form's rules (JavaScript), run when the record's type has none of its own. */
    val preSave: String? = null, val postLoad: String? = null, val onAttributeChanged: String? = null,
    /** The pages (display groups) of the form, which its attributes are shown on. */
    val displayGroups: List<PlatformDisplayGroup> = emptyList(),
    /** The layout of a record's card (title, subtitle, rows, badges: field column names), e.g. where a record is listed in another's field. */
    val cardConfig: JsonObject? = null,
)

@Serializable
data class PlatformDisplayGroup(
    val id: String, val name: String, val sortOrder: Int = 0,
    /** Listed as a page of its own, which opens the form's paged editor (else its fields stand on the form). */
    val displayAsTab: Boolean = false,
)

@Serializable
data class PlatformAttribute(
    val id: String, val columnName: String, val label: String? = null, val fieldType: String,
    val required: Boolean = false, val domainName: String? = null, val sortOrder: Int = 0,
    val displayGroupId: String? = null,
    /** The field's settings (AttributeDefinitionData.Config as JSON, e.g. its weatherFieldType). */
    val config: JsonObject? = null,
)

@Serializable
data class PlatformDomainValue(
    val domainName: String, val code: String, val value: String? = null,
    /** The value's own settings for form scripts (score, keyType, active, applicationId). */
    val options: JsonObject? = null,
    /** The id of the [PlatformCategoryValue] the value belongs to. */
    val categoryValue: String? = null,
)

@Serializable
data class PlatformRelationship(
    val id: String, val parentAttribute: String, val parentValue: String,
    val childAttribute: String, val childValue: String, val defaultValue: Boolean = false,
)

@Serializable
data class PlatformWebMapConfig(
    val id: String, val applicationId: String, val name: String? = null, val webMapId: String,
    val portalUrl: String? = null, val clientId: String? = null,
)

@Serializable
data class PlatformQuickActions(val classificationId: String, val config: JsonObject)

// Stand-in for the platform server that kmp-compose asks first: it looks an organisation up by
// name (its back end, the back end's address, its account and its single sign-on providers) and
// serves the organisation's field configuration (apps and workflows, record types, forms with their
// attribute definitions and position tolerances, domain values and their category values, relationships, web map configurations,
// quick actions, the record statuses, the saved queries and the workflow actions of each record type),
// which the program's config sync stores locally. Everything is in memory; binds 127.0.0.1 only.
package com.welvavex.stubs.unity

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The platform server. [cityworksUrl], [ebuilderUrl] and [ebuilderGisUrl] are the back ends its seed
 * organisations point at; [identityUrl] is the identity service of the organisation that signs in
 * through single sign-on. [start] binds 127.0.0.1 on the given port (0 picks a free one).
 */
class UnityPlatformStub(
    private val cityworksUrl: String,
    private val ebuilderUrl: String,
    private val ebuilderGisUrl: String,
    private val identityUrl: String,
) {
    private class Organisation(
        val id: String, val name: String, val description: String, val backendType: String,
        val url: String, val accountId: String?, val gisUrl: String?, val analyticsEnabled: Boolean,
        val sso: List<JsonObject>,
    )

    private val organisations: List<Organisation> get() = listOf(
        Organisation("ORG-MW", "metro-water", "Metro Water Utility", MAINTAIN, cityworksUrl, null, null, true, emptyList()),
        Organisation("ORG-HC", "harbor-construct", "Harbor Construction", CONSTRUCT, ebuilderUrl, "ACC-1", ebuilderGisUrl, false, emptyList()),
        Organisation(
            "ORG-MWS", "metro-water-sso", "Metro Water Utility (SSO)", MAINTAIN, cityworksUrl, null, null, false,
            listOf(buildJsonObject {
                put("idpId", 11); put("providerName", "Metro Identity"); put("clientId", "metro-field")
                put("baseUrl", identityUrl); put("tokenUrl", "${identityUrl}oauth/token"); put("authorizeUrl", "${identityUrl}oauth/authorize")
                put("scope", "openid"); put("integrationBaseUrl", identityUrl)
            }),
        ),
    )

    private var server: EmbeddedServer<*, *>? = null

    /** How long the configuration download takes (a slow link); tests use it to stop a sync halfway. */
    @Volatile var configurationDelayMillis: Long = 0

    fun start(port: Int = 0): Int {
        val started = embeddedServer(CIO, host = "127.0.0.1", port = port) {
            routing {
                get("/api/v1/organisations/{name}") {
                    val org = find(call) ?: return@get
                    call.respondJson(organisationJson(org))
                }
                get("/api/v1/organisations/{name}/configuration") {
                    val org = find(call) ?: return@get
                    if (configurationDelayMillis > 0) kotlinx.coroutines.delay(configurationDelayMillis)
                    call.respondJson(if (org.backendType == MAINTAIN) maintainConfiguration() else constructConfiguration())
                }
            }
        }.start(wait = false)
        server = started
        return runBlocking { started.engine.resolvedConnectors().first().port }
    }

    fun stop() {
        server?.stop(100, 1000)
        server = null
    }

    /** By name or id, ignoring case; answers 404 with a message when there is none. */
    private suspend fun find(call: ApplicationCall): Organisation? {
        val name = call.parameters["name"].orEmpty().trim()
        val org = organisations.firstOrNull { it.name.equals(name, ignoreCase = true) || it.id.equals(name, ignoreCase = true) }
        if (org == null) {
            call.respondText(buildJsonObject { put("message", "No organisation is called \"$name\"") }.toString(), ContentType.Application.Json, HttpStatusCode.NotFound)
        }
        return org
    }

    private suspend fun ApplicationCall.respondJson(element: JsonElement) =
        respondText(element.toString(), ContentType.Application.Json)

    private fun organisationJson(org: Organisation) = buildJsonObject {
        put("id", org.id); put("name", org.name); put("description", org.description)
        put("backendType", org.backendType); put("url", org.url)
        put("accountId", org.accountId); put("gisUrl", org.gisUrl)
        put("analyticsEnabled", org.analyticsEnabled)
        put("ssoConfig", JsonArray(org.sso))
    }

    /** Cityworks: two apps (the second lists the inspections too, so the app chooser shows); forms, codes and quick actions. */
    private fun maintainConfiguration() = configuration(
        applications = listOf(
            app("APP-WO", "Water Operations", "Work orders and inspections of the water network", listOf("DIT-WO", "DIT-INSP")),
            app("APP-HI", "Hydrant Inspections", "Inspections of the hydrants", listOf("DIT-INSP")),
        ),
        types = listOf(
            type("DIT-WO", "Work Order", "WO", "CITYWORKS_WORKORDER", "FORM-WO", "PNT", "OPEN"),
            type("DIT-INSP", "Hydrant Inspection", "INSP", "CITYWORKS_INSPECTION", "FORM-INSP", "PNT", "OPEN"),
        ),
        forms = listOf(
            form("FORM-WO", "Work Order", "DIT-WO", listOf(
                attr("Address", "Address", "FieldTypeString", true),
                attr("Comments", "Comments", "FieldTypeString", false),
                attr("Priority", "Priority", "CODED_VALUE", true, "WO_PRIORITY"),
                attr("Status", "Status", "CODED_VALUE", true, "WO_STATUS"),
                // Where the work is: drawn on the map or captured from the receiver.
                attr("Location", "Location", "FieldTypePositionMetaData", false),
            )),
            // Hydrant positions must be within 0.5 m across and 1 m up, the pole within 5 degrees of upright.
            // A second page, "Weather", holds the fields that the local weather fills in.
            JsonObject(form("FORM-INSP", "Hydrant Inspection", "DIT-INSP", listOf(
                attr("FlowRate", "Flow rate (l/s)", "FieldTypeDouble", true),
                attr("Condition", "Condition", "CODED_VALUE", true, "CONDITION"),
            ), weather = listOf(
                weatherAttr("AirTemperature", "Air temperature (°C)", "WEATHER_TEMPERATURE_C"),
                weatherAttr("WeatherCondition", "Conditions", "WEATHER_CONDITION"),
                weatherAttr("WeatherLocation", "Weather location", "WEATHER_LOCATION"),
            )) + mapOf(
                "accuracyTolerance" to buildJsonObject { put("horizontal", 0.5); put("vertical", 1.0); put("unit", "meter") },
                "tiltTolerance" to buildJsonObject { put("value", 5.0); put("unit", "degree") },
                // The form's rules: no flow is refused, a low flow marks the hydrant poor, a poor hydrant needs its flow rate.
                "onAttributeChanged" to JsonPrimitive(INSPECTION_ON_CHANGE), "preSave" to JsonPrimitive(INSPECTION_PRE_SAVE),
            )),
        ),
        domainValues = listOf(
            domainValue("WO_PRIORITY", "1", "Urgent"), domainValue("WO_PRIORITY", "2", "High"), domainValue("WO_PRIORITY", "3", "Normal"),
            domainValue("WO_STATUS", "OPEN", "Open"), domainValue("WO_STATUS", "CLOSED", "Closed"),
            domainValue("CONDITION", "GOOD", "Good", score = 1.0, category = "CV-GOOD"), domainValue("CONDITION", "POOR", "Poor", score = 5.0, category = "CV-POOR"),
        ),
        // The condition's ratings: a good hydrant green and first, a poor one red.
        categoryValues = listOf(categoryValue("CV-GOOD", "CONDITION_RATING", "Good", "#2E7D32", 1), categoryValue("CV-POOR", "CONDITION_RATING", "Poor", "#C62828", 2)),
        // An urgent work order starts out open; any other priority leaves every status to choose from.
        relationships = listOf(
            rel("REL-PRIO-STATUS", "Priority", "1", "Status", "OPEN"),
            rel("REL-PRIO-OTHER", "Priority", "PARENT_VALUE_VISIBLE", "Status", "SHOW_ALL_RECORDS", default = false),
        ),
        // The ArcGIS stand-in's seed web maps, with their feature layers and the layers the records are drawn on.
        webMaps = listOf(
            webMap("WM-MW", "APP-WO", "Water Utility", "0a1b2c3d4e5f40718293a4b5c6d7e8f9", null),
            webMap("WM-MW-STREETS", "APP-WO", "Streets and Parks", "9f8e7d6c5b4a43219876fedcba012345", null),
        ),
        mapLayers = listOf(
            mapLayer("GL-WO", "APP-WO", "Work Orders", null, null, "graphics", order = 0),
            mapLayer("GL-INSP", "APP-WO", "Hydrant Inspections", null, null, "graphics", order = 1),
            mapLayer("ML-HYD", "APP-WO", "Hydrants", "$ARCGIS_SERVICES/Water/FeatureServer/0", "HYDRANT", "feature", order = 2),
            mapLayer("ML-MAIN", "APP-WO", "Water Mains", "$ARCGIS_SERVICES/Water/FeatureServer/1", "WMAIN", "feature", order = 3),
            mapLayer("ML-ZONE", "APP-WO", "Pressure Zones", "$ARCGIS_SERVICES/Water/FeatureServer/2", "ZONE", "feature", order = 4),
            mapLayer("ML-PARK", "APP-WO", "Parks", "$ARCGIS_SERVICES/Streets/FeatureServer/2", "PARK", "feature", order = 5),
            mapLayer("ML-BASE-STREETS", "APP-WO", "Streets", "$ARCGIS_SERVICES/Streets_Basemap/MapServer", null, "tiled", basemap = true, order = 6),
            mapLayer("ML-BASE-IMAGERY", "APP-WO", "Imagery", "$ARCGIS_SERVICES/Imagery_Basemap/MapServer", null, "tiled", basemap = true, order = 7),
        ),
        // Work orders and inspections are drawn on their own layers; either can be made for a hydrant, a work order for a main.
        domainItemTypeMapLayers = listOf(
            typeLayer("DIT-WO", "GL-WO", null), typeLayer("DIT-INSP", "GL-INSP", null),
            typeLayer("DIT-WO", "ML-HYD", "DIT-WO"), typeLayer("DIT-WO", "ML-MAIN", "DIT-WO"), typeLayer("DIT-INSP", "ML-HYD", "DIT-INSP"),
        ),
        // An open work order may be saved with required fields still empty.
        statuses = listOf(
            status("CITYWORKS_WORKORDER", "OPEN", "Open", false), status("CITYWORKS_WORKORDER", "INPROG", "In progress", true),
            status("CITYWORKS_WORKORDER", "CLOSED", "Closed", true),
        ),
        savedQueries = listOf(savedQuery(1, "CLS-WO", "APP-WO", "Open work orders", buildJsonObject { put("status", JsonArray(listOf(JsonPrimitive("OPEN")))) })),
        workflowActions = listOf(
            action("ACT-WO-START", "Start work", "OPEN", "INPROG", "DIT-WO"),
            action("ACT-WO-CLOSE", "Close", "INPROG", "CLOSED", "DIT-WO"),
        ),
    )

    /** e-Builder: the account's projects are the apps (read from e-Builder); forms and quick actions come from here. */
    private fun constructConfiguration() = configuration(
        applications = emptyList(),
        types = listOf(type("WT-RFI", "Request for Information", "RFI", "EBUILDER_WORKFLOW", "FORM-RFI", "PNT", "DRAFT")),
        forms = listOf(form("FORM-RFI", "Request for Information", "WT-RFI", listOf(
            attr("subject", "Subject", "FieldTypeString", true),
            attr("question", "Question", "FieldTypeString", true),
            attr("answer", "Answer", "FieldTypeString", false),
            // the record's attachments (the files added on the device and those of its workflow on e-Builder)
            attr("attachments", "Attachments", "FieldTypePhotos", false),
            // a request's card (e.g. listed under another's "Related request") is titled with its subject
        ), cardConfig = buildJsonObject { put("title", JsonArray(listOf(JsonPrimitive("subject")))) },
            // the workflows it links to (e-Builder's process lookup field "related"), on a page of its own: a page with a
            // list field (Photos, records) does not scroll, so a second list field there would be cut off
            related = listOf(attr("related", "Related request", "FieldTypeDomainItems", false)))),
        domainValues = listOf(domainValue("RFI_PRIORITY", "H", "High"), domainValue("RFI_PRIORITY", "L", "Low")),
        relationships = emptyList(),
        webMaps = listOf(webMap("WM-HC", "P-100", "Project Sites", "web-map-1", "harbor-maps")),
        statuses = listOf(
            status("EBUILDER_WORKFLOW", "DRAFT", "Draft", false), status("EBUILDER_WORKFLOW", "ACTIVE", "Active", true),
            status("EBUILDER_WORKFLOW", "COMPLETED", "Completed", true),
        ),
        // A saved query of P-100's RFIs: its search is e-Builder's workflow list parameters.
        savedQueries = listOf(savedQuery(2, "CLS-RFI", "P-100", "Drainage RFIs", buildJsonObject { put("typeId", "WT-RFI"); put("filter", "drainage") })),
        // The ids are e-Builder's action ids of the workflow's steps.
        workflowActions = listOf(
            action("submit", "Submit", "DRAFT", "ACTIVE", "WT-RFI"),
            action("answer", "Answer", "ACTIVE", "COMPLETED", "WT-RFI"),
            action("return", "Return", "ACTIVE", "ACTIVE", "WT-RFI"),
        ),
    )

    private fun configuration(
        applications: List<JsonObject>, types: List<JsonObject>, forms: List<JsonObject>, domainValues: List<JsonObject>,
        relationships: List<JsonObject>, webMaps: List<JsonObject>, statuses: List<JsonObject>, workflowActions: List<JsonObject>,
        savedQueries: List<JsonObject> = emptyList(), mapLayers: List<JsonObject> = emptyList(),
        domainItemTypeMapLayers: List<JsonObject> = emptyList(), categoryValues: List<JsonObject> = emptyList(),
    ) = buildJsonObject {
        put("version", CONFIG_VERSION)
        put("applications", JsonArray(applications))
        put("domainItemTypes", JsonArray(types))
        put("forms", JsonArray(forms))
        put("domainValues", JsonArray(domainValues))
        put("relationships", JsonArray(relationships))
        put("webMapConfigs", JsonArray(webMaps))
        put("actions", JsonArray(workflowActions))
        put("domainItemStatuses", JsonArray(statuses))
        put("savedQueries", JsonArray(savedQueries))
        put("mapLayers", JsonArray(mapLayers))
        put("domainItemTypeMapLayers", JsonArray(domainItemTypeMapLayers))
        put("categoryValues", JsonArray(categoryValues))
        put("quickActions", JsonArray(types.map { t ->
            buildJsonObject {
                put("classificationId", t["classificationId"]!!)
                put("config", buildJsonObject {
                    // the actions a record card's "more" menu carries out
                    put("listActions", actions("Locate", "Directions", "Duplicate", "Discard Draft"))
                    put("detailActions", actions("Locate", "Directions", "Attach", "Open in Web App"))
                    put("domainItemContextActions", actions("Edit", "Delete Item"))
                })
            }
        }))
    }

    private fun actions(vararg names: String) = buildJsonArray {
        names.forEachIndexed { i, name -> add(buildJsonObject { put("action", name); put("sortOrder", i + 1) }) }
    }

    private fun app(id: String, name: String, description: String, typeIds: List<String>) = buildJsonObject {
        put("id", id); put("name", name); put("description", description)
        put("domainItemTypeIds", JsonArray(typeIds.map(::JsonPrimitive)))
    }

    private fun type(id: String, name: String, shortCode: String, source: String, formId: String, geometry: String, initialStatus: String) = buildJsonObject {
        put("id", id); put("name", name); put("shortCode", shortCode); put("classificationId", "CLS-$shortCode")
        put("source", source); put("formId", formId); put("geometryType", geometry); put("initialStatusId", initialStatus)
    }

    private fun form(
        id: String, name: String, typeId: String, attributes: List<JsonObject>, weather: List<JsonObject> = emptyList(), cardConfig: JsonObject? = null,
        related: List<JsonObject> = emptyList(),
    ) = buildJsonObject {
        put("id", id); put("name", name); put("domainItemTypeId", typeId); put("geometryType", "PNT")
        cardConfig?.let { put("cardConfig", it) }
        // one page, "Details", holds the form's fields; the [weather] fields and the [related] ones, if any, are on a page of their own each, which
        // the form lists (a tab) and opens in its paged editor
        put("displayGroups", buildJsonArray {
            add(buildJsonObject { put("id", "$id-DETAILS"); put("name", "Details"); put("sortOrder", 1) })
            if (weather.isNotEmpty()) add(buildJsonObject { put("id", "$id-WEATHER"); put("name", "Weather"); put("sortOrder", 2); put("displayAsTab", true) })
            if (related.isNotEmpty()) add(buildJsonObject { put("id", "$id-RELATED"); put("name", "Related"); put("sortOrder", 3); put("displayAsTab", true) })
        })
        put("attributes", JsonArray((attributes.map { it to "$id-DETAILS" } + weather.map { it to "$id-WEATHER" } + related.map { it to "$id-RELATED" }).mapIndexed { i, (a, page) ->
            JsonObject(a + ("sortOrder" to JsonPrimitive(i + 1)) + ("id" to JsonPrimitive("$id-${a["columnName"]}")) + ("displayGroupId" to JsonPrimitive(page)))
        }))
    }

    private fun attr(column: String, label: String, type: String, required: Boolean, domain: String? = null) = buildJsonObject {
        put("columnName", column); put("label", label); put("fieldType", type); put("required", required); put("domainName", domain)
    }

    /** A text field that shows one part ([weatherFieldType]) of the local weather. */
    private fun weatherAttr(column: String, label: String, weatherFieldType: String) =
        JsonObject(attr(column, label, "FieldTypeString", false) + ("config" to buildJsonObject { put("weatherFieldType", weatherFieldType) }))

    private fun savedQuery(id: Long, classificationId: String, appId: String, name: String, search: JsonObject) = buildJsonObject {
        put("id", id); put("classificationId", classificationId); put("appId", appId); put("name", name); put("search", search)
    }

    private fun status(prefix: String, code: String, description: String, enableRequiredValidation: Boolean) = buildJsonObject {
        put("prefix", prefix); put("code", code); put("description", description); put("enableRequiredValidation", enableRequiredValidation)
    }

    private fun action(id: String, name: String, fromStatus: String, toStatus: String, typeId: String) = buildJsonObject {
        put("id", id); put("name", name); put("fromStatusId", fromStatus); put("toStatusId", toStatus)
        put("domainItemTypeIds", JsonArray(listOf(JsonPrimitive(typeId))))
    }

    private fun domainValue(domain: String, code: String, value: String, score: Double? = null, category: String? = null) = buildJsonObject {
        put("domainName", domain); put("code", code); put("value", value)
        if (score != null) put("options", buildJsonObject { put("score", score) })
        if (category != null) put("categoryValue", category)
    }

    private fun categoryValue(id: String, categoryId: String, name: String, colour: String, precedence: Int) = buildJsonObject {
        put("id", id); put("categoryId", categoryId); put("name", name); put("colour", colour); put("precedence", precedence)
    }

    private fun rel(id: String, parentAttribute: String, parentValue: String, childAttribute: String, childValue: String, default: Boolean = true) = buildJsonObject {
        put("id", id); put("parentAttribute", parentAttribute); put("parentValue", parentValue)
        put("childAttribute", childAttribute); put("childValue", childValue); put("defaultValue", default)
    }

    private fun webMap(id: String, appId: String, name: String, webMapId: String, clientId: String?) = buildJsonObject {
        put("id", id); put("applicationId", appId); put("name", name); put("webMapId", webMapId)
        put("portalUrl", identityUrl); put("clientId", clientId)
    }

    private fun mapLayer(
        id: String, appId: String, name: String, url: String?, entityType: String?, layerType: String,
        basemap: Boolean = false, order: Int,
    ) = buildJsonObject {
        put("id", id); put("applicationId", appId); put("name", name); put("url", url); put("entityType", entityType)
        put("layerType", layerType); put("isBasemap", basemap); put("isVisible", true); put("isSearchable", !basemap)
        put("displayOrder", order)
    }

    private fun typeLayer(typeId: String, mapLayerId: String, compatibleTypeId: String?) = buildJsonObject {
        put("domainItemTypeId", typeId); put("mapLayerId", mapLayerId); put("compatibleDomainItemTypeId", compatibleTypeId)
    }

    companion object {
        /** Where the ArcGIS stand-in (in the program's process) finds its seed layers: only the path from /rest/services/ counts. */
        const val ARCGIS_SERVICES = "http://127.0.0.1/arcgis/rest/services"
        const val MAINTAIN = "UNITY_MAINTAIN"
        const val CONSTRUCT = "UNITY_CONSTRUCT"
        const val CONFIG_VERSION = "2026.1"
        const val INSPECTION_ON_CHANGE = """
            const flow = data.attributes.FlowRate;
            if (flow === null || flow === undefined || flow === "") return { result: "success" };
            if (!(Number(flow) > 0)) return { result: "fail", attributes: { FlowRate: { validation: { level: "ERROR", message: "The flow rate must be above 0 l/s" } } } };
            const poor = data.domains.CONDITION.find(function (v) { return v.description === "Poor"; });
            if (Number(flow) < 10) return { result: "success", attributes: { Condition: { value: poor.id, validation: { level: "WARNING", message: "Low flow: the hydrant is poor (score " + poor.score + ")" } } } };
            return { result: "success" };
        """
        const val INSPECTION_PRE_SAVE = """
            if (data.attributes.Condition === "POOR" && !data.attributes.FlowRate)
                return { result: "alert_user_with_warning", alert_title: "Hydrant inspection", alert_message: "A poor hydrant needs its flow rate", alert_confirm_button_label: "OK" };
            return { result: "success" };
        """
    }
}

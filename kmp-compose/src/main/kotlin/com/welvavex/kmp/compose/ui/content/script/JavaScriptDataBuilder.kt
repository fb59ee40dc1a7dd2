/*
 * Turns a ScriptData snapshot into one JavaScript statement, "const data = " followed by a JSON
 * object, which gives script code the record's ids, attributes, domain items, lookup tables, files
 * and trigger details. The object is built in one pass with kotlinx buildJsonObject. Some keys are
 * always written, with defaults standing in for missing values, while others are left out when
 * their source is null or empty. The finished object is rendered as JSON text at the end.
 */
package com.welvavex.kmp.compose.ui.content.script

import com.welvavex.kmp.compose.ui.content.script.models.ScriptData
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class JavaScriptDataBuilder : JavaScriptDataBuilderInterface {

    override fun generateJavaScriptCode(scriptData: ScriptData): String {
        val dataObject = buildJsonObject {

            // A null internal id is written as 0 rather than omitted, so scripts always find a
            // number under this key.
            put("linkedDomainItemInternalId", JsonPrimitive(scriptData.linkedDomainItemInternalId ?: 0L))
            put("attributes", scriptData.attributeValues.toJsonObject())

            // The ids arrive as strings. A null id leaves the key out, and text that is not a
            // whole number becomes 0, so "42" gives 42 while "abc" gives 0.
            scriptData.currentUserId?.let { put("currentUserId", JsonPrimitive(it.toLongOrNull() ?: 0L)) }
            scriptData.currentAppId?.let { put("currentAppId", JsonPrimitive(it.toLongOrNull() ?: 0L)) }

            put("domainItem", scriptData.domainItem.toJsonObject())
            put("parentDomainItem", scriptData.parentDomainItem.toJsonObject())

            put("listOfDomainItemAssets", JsonArray(scriptData.listOfDomainItemAssets.map { it.toJsonObject() }))

            // An empty domains map leaves out the key entirely, whereas a key whose list is null
            // is kept with a JSON null value below.
            if (scriptData.domains.isNotEmpty()) {
                put("domains", buildJsonObject {
                    scriptData.domains.forEach { (key, domains) ->
                        if (domains != null) {
                            put(key, JsonArray(domains.map {
                                buildJsonObject {
                                    put("domainname", it.domainname)
                                    put("id", it.id)
                                    put("description", it.description)
                                    // Optional fields are written only when non-null, so scripts
                                    // see them as missing rather than null.
                                    it.categoryvalue?.let { v -> put("categoryvalue", v) }
                                    it.score?.let { s -> put("score", s) }
                                    it.sort_order?.let { so -> put("sort_order", so) }
                                    put("keytype", it.keytype)
                                    put("active", it.active)
                                    it.applicationId?.let { a -> put("applicationId", a) }
                                }
                            }))
                        } else {
                            put(key, JsonNull)
                        }
                    }
                })
            }

            if (scriptData.categories.isNotEmpty()) {
                put("categories", JsonObject(scriptData.categories.mapValues { JsonPrimitive(it.value) }))
            }

            if (scriptData.categoryValues.isNotEmpty()) {
                put("categoryValues", buildJsonObject {
                    scriptData.categoryValues.forEach { (key, cv) ->
                        put(key, buildJsonObject {
                            put("active", cv.active)
                            put("category", cv.category)
                            cv.colour?.let { c -> put("colour", c) }
                            cv.description?.let { d -> put("description", d) }
                            put("highlight", cv.highlight)
                            put("id", cv.id)
                            put("precedence", cv.precedence)
                            cv.version?.let { v -> put("version", v) }
                        })
                    }
                })
            }

            if (scriptData.formDefinition.isNotEmpty()) {
                put("formDefinition", scriptData.formDefinition.toJsonObject())
            }

            // Unlike domains and categories, attachments and signatures are always present, as an
            // empty array when there are none.
            if (scriptData.attachments.isNotEmpty()) {
                put("attachments", JsonArray(scriptData.attachments.map {
                    buildJsonObject {
                        put("id", it.id)
                        put("name", it.name)
                        put("url", it.url)
                        put("type", it.type)
                    }
                }))
            } else {
                put("attachments", JsonArray(emptyList()))
            }

            if (scriptData.signatures.isNotEmpty()) {
                put("signatures", JsonArray(scriptData.signatures.map {
                    buildJsonObject {
                        put("id", it.id)
                        put("name", it.name)
                        put("url", it.url)
                        put("type", it.type)
                    }
                }))
            } else {
                put("signatures", JsonArray(emptyList()))
            }

            // The trigger is written by its name. It and changedAttribute are left out when null,
            // while create is always written.
            scriptData.trigger?.let { put("trigger", JsonPrimitive(it.name)) }
            scriptData.changedAttribute?.let { put("changedAttribute", JsonPrimitive(it)) }
            put("create", JsonPrimitive(scriptData.create))
        }

        // A JsonObject's string form is JSON text, so the result is a ready-to-run JavaScript
        // declaration.
        return "const data = ${dataObject.toJsonObject()}"
    }
}

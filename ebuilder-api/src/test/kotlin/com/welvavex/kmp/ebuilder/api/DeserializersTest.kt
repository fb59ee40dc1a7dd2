/*
 * Checks the custom wire formats by decoding JSON text through kotlinx.serialization and, where
 * the format is written too, encoding it back. It covers AuthResponse picking its subtype from the
 * object's keys, DateDeserializer's "/Date(ms±HHMM)/" strings, int-coded enums that turn unknown
 * codes into null or a fallback, WorkflowInstanceStatus carried as ordinal text, and
 * CostIntegrationType codes. Each test builds models from inline JSON with the shared json
 * instance.
 */
package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.ebuilder.api.deserializers.DateDeserializer
import com.welvavex.kmp.ebuilder.api.deserializers.ModuleTypeSerializer
import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.models.workflow.CostIntegrationType
import com.welvavex.kmp.ebuilder.api.models.workflow.DisplayAs
import com.welvavex.kmp.ebuilder.api.models.workflow.ESignatureInfo
import com.welvavex.kmp.ebuilder.api.models.workflow.EnvelopeState
import com.welvavex.kmp.ebuilder.api.models.workflow.FieldType
import com.welvavex.kmp.ebuilder.api.models.workflow.ModuleType
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstance
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceField
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceStatus
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowType
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull

class DeserializersTest {
    /**
     * Keys a model does not declare are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun authResponseSubtypeFollowsTheShapeOfTheObject() {
        // An object with Code, Detail and ErrorText decodes as the error subtype.
        assertIs<AuthResponse.AuthError>(json.decodeFromString<AuthResponse>("""{"Code":401,"Detail":null,"ErrorText":"no"}"""))
        val success = json.decodeFromString<AuthResponse>(
            """{"AccountID":"A","AccountName":null,"IsMfaCodeRequired":false,"IsMfaSetupRequired":false,"SecurityToken":"s",
               "OfflineToken":"o","RefreshToken":"r","IsSSOLoginRequired":false,"SSOHeader":null,"SSOUrl":null,
               "SecurityTokenExpirationTimeInterval":60,"UserID":"U","ThereArePendingAgreements":false}""",
        )
        assertIs<AuthResponse.Success>(success)
        // Re-encoding a Success must leave out the Code key and decode back to an equal value.
        val written = json.encodeToString(AuthResponse.serializer(), success)
        assertFalse("Code" in json.parseToJsonElement(written).jsonObject)
        assertEquals(success, json.decodeFromString<AuthResponse>(written))
    }

    @Test
    fun datesAreEpochMillisPlusAnOffsetInMinutesReadAsUtc() {
        // 1000 ms is one second; "+0060" is read as 0 hours and 60 minutes, so the result is
        // 01:00:01.
        assertEquals(LocalDateTime(1970, 1, 1, 1, 0, 1), json.decodeFromString(DateDeserializer, "\"/Date(1000+0060)/\""))
        // The large negative millis land at year 1, and "-0000" parses to an offset of zero.
        assertEquals(LocalDateTime(1, 1, 1, 0, 0), json.decodeFromString(DateDeserializer, "\"/Date(-62135596800000-0000)/\""))
        // One day, 86400000 ms, is written with the fixed "+0000" offset.
        assertEquals("\"/Date(86400000+0000)/\"", json.encodeToString(DateDeserializer, LocalDateTime(1970, 1, 2, 0, 0)))
        // Text that is not the whole /Date(...)/ form fails the regex match.
        assertFailsWith<SerializationException> { json.decodeFromString(DateDeserializer, "\"2024-01-01T00:00\"") }
        val instance = json.decodeFromString<WorkflowInstance>(
            """{"WorkflowID":"W","AccountID":"A","ProjectID":"P","ProjectName":null,"Name":"N","Subject":"S",
               "InstanceStatus":null,"DateDue":"/Date(0+0000)/","DateCreated":null}""",
        )
        assertEquals(LocalDateTime(1970, 1, 1, 0, 0), instance.dueDate)
        assertNull(instance.dateCreated)
    }

    @Test
    fun intCodedEnumsGiveNullForNullOrUnknownCodes() {
        fun field(inputType: String, displayAs: String) = json.decodeFromString<WorkflowInstanceField>(
            """{"FieldID":"f","DefaultValue":null,"InputType":$inputType,"Description":null,"Label":"L","IsRequired":true,
               "Options":null,"DisplayAs":$displayAs}""",
        )
        val known = field("25", "1")
        assertEquals(FieldType.COST_LINE_ITEMS, known.inputType)
        assertEquals(DisplayAs.DROP_DOWN, known.displayAs)
        // Code 99 has no FieldType, and a JSON null DisplayAs; both come out as null rather than
        // failing.
        val unknown = field("99", "null")
        assertNull(unknown.inputType)
        assertNull(unknown.displayAs)
        assertEquals(ModuleType.PROCESS, json.decodeFromString(ModuleTypeSerializer(), "2"))
        assertNull(json.decodeFromString(ModuleTypeSerializer(), "7"))
        // An unknown envelope state gives Undefined, not null.
        assertEquals(EnvelopeState.Undefined, json.decodeFromString<ESignatureInfo>("""{"State":42,"Path":"p"}""").envelopeState)
    }

    @Test
    fun workflowInstanceStatusTravelsAsTheTextOfItsOrdinal() {
        fun status(value: String) = json.decodeFromString<WorkflowInstance>(
            """{"WorkflowID":"W","AccountID":"A","ProjectID":"P","ProjectName":null,"Name":"N","Subject":"S",
               "InstanceStatus":$value,"DateDue":null,"DateCreated":null}""",
        )
        val completed = status("\"2\"")
        assertEquals(WorkflowInstanceStatus.COMPLETED, completed.status)
        // Encoding writes the ordinal back as the text "2".
        assertEquals("2", json.encodeToJsonElement(WorkflowInstance.serializer(), completed).jsonObject["InstanceStatus"]!!.jsonPrimitive.content)
        // Non-numeric text matches entry names ignoring case.
        assertEquals(WorkflowInstanceStatus.COMPLETED, status("\"completed\"").status)
        // "9" parses as a number but entries.getOrNull(9) is null, so fromString falls back to
        // matching names, finds none and yields null.
        assertNull(status("\"9\"").status)
        assertNull(status("null").status)
    }

    @Test
    fun costIntegrationTypeUsesItsWireCodesBothWays() {
        fun type(code: Int) = json.decodeFromString<WorkflowType>(
            """{"WorkflowTypeID":"T","AccountID":"A","Name":"N","CanCreateNew":true,"WorkflowModule":2,
               "WorkflowSubModule":0,"Prefix":null,"CostIntegrationType":$code}""",
        )
        assertEquals(CostIntegrationType.DynamicCommitmentLineItems, type(9).costIntegrationType)
        assertEquals(CostIntegrationType.NoCost, type(1).costIntegrationType)
        val budget = type(2)
        // Code 2 must survive an encode and decode cycle unchanged.
        assertEquals(budget, json.decodeFromString<WorkflowType>(json.encodeToString(WorkflowType.serializer(), budget)))
    }

    @Test
    fun dateOffsetIsReadAsHoursAndMinutes() {
        // "+0130" becomes 130, then 130 / 100 * 60 + 130 % 100 = 90 minutes, giving 01:30.
        assertEquals(LocalDateTime(1970, 1, 1, 1, 30), json.decodeFromString(DateDeserializer, "\"/Date(0+0130)/\""))
    }
}

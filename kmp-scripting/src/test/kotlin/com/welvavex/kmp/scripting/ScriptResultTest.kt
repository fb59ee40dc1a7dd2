/*
 * Checks how ScriptResult.parseJson turns a script's JSON reply into a status, a data map,
 * attributes with validations and scores, an error message, alert texts and an action. Each test
 * parses a literal JSON string and asserts on the parsed fields. The tests cover success, fail,
 * error, both alert results, actions and array attributes, plus input that gives the UNKNOWN
 * status.
 */
package com.welvavex.kmp.scripting

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ScriptResultTest {

    @Test
    fun successReadsDomainItemAttributesScoresAndValidations() {
        // For success the attributes sit under data.attributes. Each object attribute gives its
        // value to data, its score to getScores and its validation to attributes.
        val result = ScriptResult.parseJson(
            """{"result":"success","domainItem":{"domainItemStatus":5},"data":{"attributes":{
                "depth":{"value":12.5,"score":3,"validation":{"level":"error","message":"too deep"}},
                "note":{"value":"ok","validation":{"level":"info","message":"checked"}},
                "odd":{"value":1,"validation":{"level":"severe","message":"?"}},
                "half":{"value":2,"validation":{"level":"ERROR"}},
                "plain":"x"}}}"""
        )
        assertTrue(result.isSuccess())
        assertEquals(5L, result.getDomainItemStatusId())
        // data keeps only values: depth's object becomes 12.5, and plain, already a bare string,
        // passes through unchanged.
        assertEquals(
            mapOf("depth" to JsonPrimitive(12.5), "note" to JsonPrimitive("ok"), "odd" to JsonPrimitive(1),
                "half" to JsonPrimitive(2), "plain" to JsonPrimitive("x")),
            result.data
        )
        // Only depth carries a score, so the map has one entry and the other attributes are left
        // out.
        assertEquals(mapOf("depth" to JsonPrimitive(3)), result.getScores())
        val attributes = result.attributes!!
        assertEquals(ValidationInfo(ValidationLevel.ERROR, "too deep"), attributes["depth"]!!.validation)
        assertEquals(ValidationLevel.INFO, attributes["note"]!!.validation!!.level)
        // An unknown level falls back to WARNING; a validation without a message is dropped.
        assertEquals(ValidationLevel.WARNING, attributes["odd"]!!.validation!!.level)
        assertNull(attributes["half"]!!.validation)
        // depth's ERROR validation is enough to set the flag.
        assertTrue(result.hasAttributeErrors)
        // Alert texts are empty strings, not null, on a result that is no alert.
        assertEquals("", result.alertTitle)
    }

    @Test
    fun failReadsTopLevelAttributesAndWarningsAreNoErrors() {
        // For fail the attributes are read from the top level, not from data.attributes as in the
        // success test.
        val result = ScriptResult.parseJson(
            """{"result":"fail","attributes":{"name":{"value":"","validation":{"level":"warning","message":"empty"}}}}"""
        )
        assertTrue(result.isFail())
        assertEquals("empty", result.attributes!!["name"]!!.validation!!.message)
        // The only validation here is a warning, and it leaves the flag false.
        assertFalse(result.hasAttributeErrors)
        // The JSON has no domainItem object, so the status id is null rather than 0.
        assertNull(result.getDomainItemStatusId())
    }

    @Test
    fun errorTakesItsMessageFromDataUnlessAttributesHoldOne() {
        val fromString = ScriptResult.parseJson("""{"result":"error","data":"boom"}""")
        assertEquals(ScriptResult.Status.ERROR, fromString.status)
        assertEquals("boom", fromString.errorMessage)

        // When data is an object, its error field gives the message, and its attributes still fill
        // data.
        val fromObject = ScriptResult.parseJson("""{"result":"error","data":{"error":"bad","attributes":{"a":1}}}""")
        assertEquals("bad", fromObject.errorMessage)
        assertEquals(JsonPrimitive(1), fromObject.data["a"])

        // An attribute named error inside data.attributes takes precedence over data.error, so
        // "mine" beats "bad".
        val attributeWins = ScriptResult.parseJson("""{"result":"error","data":{"error":"bad","attributes":{"error":"mine"}}}""")
        assertEquals("mine", attributeWins.errorMessage)

        // fromError builds the result directly, with no JSON to parse.
        assertEquals("lost", ScriptResult.fromError("lost").errorMessage)
    }

    @Test
    fun alertsCarryTheirTextsAndOtherResultsDoNot() {
        // These alert fields are shared by the tests below. The empty cancel label must come back
        // as an empty string.
        val texts = "\"alert_title\":\"Careful\",\"alert_message\":\"Really?\"," +
            "\"alert_confirm_button_label\":\"Yes\",\"alert_cancel_button_label\":\"\""
        val warning = ScriptResult.parseJson("""{"result":"alert_user_with_warning",$texts}""")
        assertTrue(warning.isAlertUserWithWarning())
        assertEquals("Careful", warning.alertTitle)
        assertEquals("Really?", warning.alertMessage)
        assertEquals("Yes", warning.alertConfirmButtonLabel)
        assertEquals("", warning.alertCancelButtonLabel)

        // A prompt carries only some of the texts, and the ones given are read.
        val prompt = ScriptResult.parseJson("""{"result":"alert_user_with_prompt","alert_title":"Sure?","alert_cancel_button_label":"No"}""")
        assertTrue(prompt.isAlertUserWithPrompt())
        assertEquals("Sure?", prompt.alertTitle)
        assertEquals("No", prompt.alertCancelButtonLabel)

        // The same texts on a success result are ignored, so the title stays empty.
        assertEquals("", ScriptResult.parseJson("""{"result":"success",$texts}""").alertTitle)
    }

    @Test
    fun actionIsReadAndABrokenActionIsDroppedAlone() {
        // The action's data is kept as a raw JSON element and is read here as an object.
        val result = ScriptResult.parseJson("""{"result":"success","action":{"name":"openForm","data":{"formId":"f1"}}}""")
        assertEquals("openForm", result.action!!.actionName)
        assertEquals("f1", result.action!!.data.jsonObject["formId"]!!.jsonPrimitive.content)

        // An action without data is dropped entirely.
        assertNull(ScriptResult.parseJson("""{"result":"success","action":{"name":"noData"}}""").action)
        // A name that is an object cannot be read as a string. Only the action is lost, and the
        // result still parses as success.
        val brokenName = ScriptResult.parseJson("""{"result":"success","action":{"name":{"x":1},"data":1}}""")
        assertTrue(brokenName.isSuccess())
        assertNull(brokenName.action)
    }

    @Test
    fun arrayAttributesAreReducedToTheirValues() {
        val result = ScriptResult.parseJson(
            """{"result":"success","data":{"attributes":{"rows":[{"a":{"value":1},"b":"x"},{}],"tags":["a","b"],"sizes":[1,2.5]}}}"""
        )
        // Each array element that is an attribute object is reduced like data itself: a's
        // {"value":1} becomes 1, b's bare "x" stays, and the empty object stays empty.
        assertEquals("""[{"a":1,"b":"x"},{}]""", result.data["rows"].toString())
        // Elements that are not attribute objects keep their values.
        assertEquals("""["a","b"]""", result.data["tags"].toString())
        assertEquals("""[1,2.5]""", result.data["sizes"].toString())
    }

    @Test
    fun unreadableResultsAreUnknown() {
        // Status matching is case-sensitive: "Success" does not match "success".
        assertEquals(ScriptResult.Status.UNKNOWN, ScriptResult.parseJson("""{"result":"Success"}""").status)
        // A top-level array is not an object, so no status can be read from it.
        assertEquals(ScriptResult.Status.UNKNOWN, ScriptResult.parseJson("[1,2]").status)
        // The bare word undefined is not JSON. Unlike the malformed case below, it leaves
        // errorMessage null.
        val undefined = ScriptResult.parseJson("undefined")
        assertEquals(ScriptResult.Status.UNKNOWN, undefined.status)
        assertNull(undefined.errorMessage)
        // Without a string "result" the domain item stays but the attributes go.
        val noResult = ScriptResult.parseJson("""{"domainItem":{"domainItemStatus":2},"attributes":{"a":1}}""")
        assertEquals(ScriptResult.Status.UNKNOWN, noResult.status)
        assertEquals(2L, noResult.getDomainItemStatusId())
        assertNull(noResult.attributes)
        // Malformed JSON is reported through the "error" attribute.
        val malformed = ScriptResult.parseJson("""{"result":""")
        assertEquals(ScriptResult.Status.UNKNOWN, malformed.status)
        assertTrue(malformed.errorMessage!!.isNotEmpty())
    }
}

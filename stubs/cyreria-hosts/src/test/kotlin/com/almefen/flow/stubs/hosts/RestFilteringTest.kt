package com.almefen.flow.stubs.hosts

import io.ktor.client.request.header
import io.ktor.http.HttpMethod
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals

class RestFilteringTest {
    private val representation: io.ktor.client.request.HttpRequestBuilder.() -> Unit = { header("Prefer", "return=representation") }

    private fun HostsClient.Answer.column(name: String) = json.jsonArray.map { it.jsonObject[name]!!.jsonPrimitive.content }

    @Test
    fun `filters, order and paging select the rows the query names`() = withHosts {
        val rows = """[
            {"id":"a","user_id":"u1","words":10,"created_at":"2025-01-01T10:00:00Z","context":"EMAIL"},
            {"id":"b","user_id":"u1","words":30,"created_at":"2025-01-02 09:00:00+00","context":null},
            {"id":"c","user_id":"u2","words":20,"created_at":"2025-01-03T08:00:00.000Z","context":"CODE"}]"""
        assertEquals(201, call(HttpMethod.Post, "/rest/v1/transcription_sessions?select=id", rows, extra = representation).status)

        val own = call(HttpMethod.Get, "/rest/v1/transcription_sessions?select=id&user_id=eq.u1&order=words.desc.nullslast")
        assertEquals(listOf("b", "a"), own.column("id"))
        val range = "created_at=gte.2025-01-02T00:00:00.000Z&created_at=lt.2025-01-03T09:00:00Z&order=created_at.asc"
        assertEquals(listOf("b", "c"), call(HttpMethod.Get, "/rest/v1/transcription_sessions?select=id&$range").column("id"))
        assertEquals(listOf("c"), call(HttpMethod.Get, "/rest/v1/transcription_sessions?select=id&words=gt.15&context=not.is.null").column("id"))
        assertEquals(listOf("a", "c"), call(HttpMethod.Get,
            "/rest/v1/transcription_sessions?select=id&or=(context.eq.EMAIL,words.lt.15,id.in.(c,z))&order=id.asc").column("id"))
        assertEquals(listOf("b"), call(HttpMethod.Get, "/rest/v1/transcription_sessions?select=id&order=id.asc&limit=1&offset=1").column("id"))

        val single = call(HttpMethod.Get, "/rest/v1/transcription_sessions?select=*&user_id=eq.u1") {
            header("Accept", "application/vnd.pgrst.object+json")
        }
        assertEquals(406, single.status)
        assertEquals("PGRST116", single.json.jsonObject["code"]!!.jsonPrimitive.content)
    }

    @Test
    fun `upsert merges on the conflict column and writes need a filter`() = withHosts {
        val first = """{"user_id":"u1","monthly_words_used":5,"monthly_word_quota":2000}"""
        call(HttpMethod.Post, "/rest/v1/user_word_usage", first)
        assertEquals(409, call(HttpMethod.Post, "/rest/v1/user_word_usage", first).status)

        val merged = call(HttpMethod.Post, "/rest/v1/user_word_usage?on_conflict=user_id&select=*", """{"user_id":"u1","monthly_words_used":9}""") {
            header("Prefer", "resolution=merge-duplicates,return=representation")
        }
        val row = merged.json.jsonArray.single().jsonObject
        assertEquals("9", row["monthly_words_used"]!!.jsonPrimitive.content)
        assertEquals("2000", row["monthly_word_quota"]!!.jsonPrimitive.content)

        assertEquals(400, call(HttpMethod.Patch, "/rest/v1/user_word_usage", """{"monthly_words_used":0}""").status)
        assertEquals(404, call(HttpMethod.Get, "/rest/v1/no_such_table").status)
    }
}

/*
 * Runs DefaultWordUsageRepository against a real supabase-kt client whose HTTP engine is a
 * MockEngine, so table reads and function calls go through the library's own request building. The
 * engine records each request as one line of method, path, query and body, in call order. It
 * answers only the GET on user_word_usage and the POST to update-word-usage, and returns 404 for
 * anything else. The DAO is a stub that stores nothing and finds nothing, so results come only
 * from the mock responses.
 */
package com.almefen.flow.core.data.audio

import com.almefen.flow.core.data.audio.network.api.DefaultWordUsageApi
import com.almefen.flow.core.data.audio.repository.DefaultWordUsageRepository
import com.almefen.flow.core.data.database.dao.UserUsageDao
import com.almefen.flow.core.data.database.entity.UserUsageEntity
import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.values.PersistenceError
import com.almefen.flow.core.domain.values.Result
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The word-usage repository reading the table and calling the function through supabase-kt. */
class WordUsageRepositoryTest {
    /**
     * Filled by the engine in call order. The test reads entry 0 for the fetch and entry 1 for the
     * update, so those two calls must stay in that order.
     */
    private val requests = mutableListOf<String>()
    /**
     * One stored row as the REST endpoint returns it, with snake_case column names matching the
     * expected UserUsage values.
     */
    private val row = """{"user_id":"u1","monthly_word_quota":2000,"monthly_words_used":150,"reward_word_quota":500,""" +
        """"reward_words_used":0,"cycle_start_date":"2024-05-01"}"""

    private fun repository(rows: String): DefaultWordUsageRepository {
        val engine = MockEngine { request ->
            val body = request.body.toByteArray().decodeToString()
            // The assertions split on this format. The text after '?' holds the query, and the
            // text after the second space is the body.
            requests += "${request.method.value} ${request.url.encodedPath}?${request.url.encodedQuery} $body"
            when {
                request.method == HttpMethod.Get && request.url.encodedPath == "/rest/v1/user_word_usage" ->
                    respond(rows, HttpStatusCode.OK, headersOf(HttpHeaders.ContentType, "application/json"))
                request.method == HttpMethod.Post && request.url.encodedPath == "/functions/v1/update-word-usage" ->
                    respond("{}", HttpStatusCode.OK, headersOf(HttpHeaders.ContentType, "application/json"))
                else -> respond("", HttpStatusCode.NotFound)
            }
        }
        // Port 1 is never dialled because httpEngine replaces the network. Only the table and
        // function plugins needed by the two endpoints above are installed.
        val client = createSupabaseClient("http://127.0.0.1:1", "test-key") {
            httpEngine = engine
            install(Postgrest)
            install(Functions)
        }
        return DefaultWordUsageRepository(DefaultWordUsageApi(client), NoUsageDao)
    }

    @Test
    fun fetchReadsTheUsersRowAndUpdateCallsTheFunction() = runBlocking<Unit> {
        // The REST endpoint returns a JSON array, so the single row is wrapped in brackets.
        val repository = repository("[$row]")

        val usage = repository.fetch("u1")
        repository.update("u1", 42)

        assertEquals(Result.Success(UserUsage("u1", 2000, 150, 500, 0, "2024-05-01")), usage)
        assert(requests[0].startsWith("GET /rest/v1/user_word_usage?")) { requests[0] }
        // The user filter must appear as an "eq." equality filter in the query. Splitting on '&'
        // and ' ' separates it from other parameters and from the recorded body.
        assert("user_id=eq.u1" in requests[0].substringAfter('?').split('&', ' ')) { requests[0] }
        val call = requests[1]
        assert(call.startsWith("POST /functions/v1/update-word-usage")) { call }
        // Dropping the method and the path-with-query leaves the JSON body sent to the function.
        val body = Json.parseToJsonElement(call.substringAfter(' ').substringAfter(' ')).jsonObject
        assertEquals(42, body["words"]!!.jsonPrimitive.int)
        assertEquals("u1", body["user_id"]!!.jsonPrimitive.content)
    }

    @Test
    fun aUserWithoutARowIsNotFound() = runBlocking<Unit> {
        // An empty array maps to DataNotFound rather than to null or an exception.
        assertEquals(Result.Failure(PersistenceError.DataNotFound), repository("[]").fetch("u2"))
    }

    /**
     * Keeps no rows, so every cache read misses and every upsert is discarded.
     */
    private object NoUsageDao : UserUsageDao {
        override suspend fun upsert(entity: UserUsageEntity) = Unit
        override suspend fun getByUserId(userId: String): UserUsageEntity? = null
        override fun observeByUserId(userId: String) = kotlinx.coroutines.flow.flowOf<UserUsageEntity?>(null)
        override suspend fun clearAll() = Unit
    }
}

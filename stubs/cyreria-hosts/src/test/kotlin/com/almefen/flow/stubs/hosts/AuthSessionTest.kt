package com.almefen.flow.stubs.hosts

import io.ktor.http.HttpMethod
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals

class AuthSessionTest {
    private fun HostsClient.Answer.field(name: String) = json.jsonObject[name]!!.jsonPrimitive.content

    /** The stand-in mails nothing; the code it issues is read from the console, as a user would. */
    private fun <T> console(block: () -> T): Pair<T, String> {
        val out = System.out
        val captured = ByteArrayOutputStream()
        System.setOut(PrintStream(captured, true))
        try {
            return block() to captured.toString()
        } finally {
            System.setOut(out)
        }
    }

    @Test
    fun `sign-in needs a confirmed account and refresh tokens are spent once`() = withHosts {
        val login = """{"email":"ana@example.com","password":"secret-1"}"""
        val (signUp, printed) = console { kotlinx.coroutines.runBlocking { call(HttpMethod.Post, "/auth/v1/signup", login) } }
        assertEquals(200, signUp.status)
        val code = Regex("ana@example.com: (\\d{6})").find(printed)!!.groupValues[1]

        val unconfirmed = call(HttpMethod.Post, "/auth/v1/token?grant_type=password", login)
        assertEquals("email_not_confirmed", unconfirmed.field("error_code"))
        val wrongCode = call(HttpMethod.Post, "/auth/v1/verify", """{"type":"email","email":"ana@example.com","token":"000000"}""")
        assertEquals(403, wrongCode.status)
        assertEquals(200, call(HttpMethod.Post, "/auth/v1/verify", """{"type":"email","email":"ana@example.com","token":"$code"}""").status)

        val badPassword = call(HttpMethod.Post, "/auth/v1/token?grant_type=password", """{"email":"ana@example.com","password":"nope-nope"}""")
        assertEquals(400, badPassword.status)
        assertEquals("invalid_credentials", badPassword.field("error_code"))

        val session = call(HttpMethod.Post, "/auth/v1/token?grant_type=password", login)
        val refresh = """{"refresh_token":"${session.field("refresh_token")}"}"""
        val renewed = call(HttpMethod.Post, "/auth/v1/token?grant_type=refresh_token", refresh)
        assertEquals(200, renewed.status)
        assertEquals("refresh_token_already_used", call(HttpMethod.Post, "/auth/v1/token?grant_type=refresh_token", refresh).field("error_code"))
        assertEquals("refresh_token_not_found",
            call(HttpMethod.Post, "/auth/v1/token?grant_type=refresh_token", """{"refresh_token":"made-up"}""").field("error_code"))

        val token = renewed.field("access_token")
        assertEquals("ana@example.com", call(HttpMethod.Get, "/auth/v1/user", token = token).field("email"))
        assertEquals(204, call(HttpMethod.Post, "/auth/v1/logout?scope=global", token = token).status)
        assertEquals(403, call(HttpMethod.Get, "/auth/v1/user", token = token).status)
        val afterLogout = """{"refresh_token":"${renewed.field("refresh_token")}"}"""
        assertEquals(400, call(HttpMethod.Post, "/auth/v1/token?grant_type=refresh_token", afterLogout).status)
    }
}

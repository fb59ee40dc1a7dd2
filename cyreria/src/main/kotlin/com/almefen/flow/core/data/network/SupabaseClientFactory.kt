/*
 * Builds a Supabase client from the build-config URL and key, with Auth, Postgrest, Storage and
 * Functions installed. The getter runs on every read, so each access of supabaseClient creates a
 * separate client. Callers that need one shared session must keep the returned instance.
 */
package com.almefen.flow.core.data.network

import com.almefen.flow.core.data.BuildConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.logging.LogLevel
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.serializer.KotlinXSerializer
import io.github.jan.supabase.storage.Storage
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import kotlinx.serialization.json.Json

@OptIn(SupabaseInternal::class)
class SupabaseClientFactory{

    val supabaseClient: SupabaseClient

        get() = createSupabaseClient(
            supabaseUrl = BuildConfig.SUPABASE_URL,
            supabaseKey = BuildConfig.SUPABASE_KEY
        ) {
            defaultLogLevel = LogLevel.DEBUG
            httpConfig {
                install(Logging) {
                    logger = Logger.DEFAULT
                    // Ktor's request logging is installed but set to NONE, so no HTTP traffic is
                    // logged even though Supabase's own default level is DEBUG.
                    level = io.ktor.client.plugins.logging.LogLevel.NONE
                }
            }
            install(Auth) {
                // Sets the page title and HTML that the browser shows when the auth HTTP callback
                // receives the login redirect.
                httpCallbackConfig {
                    htmlTitle = "Oravo Auth"
                    redirectHtml = LoginRedirectHtml.content
                }
            }
            install(Postgrest) {
                // Unknown response keys are skipped, null properties are left out when encoding,
                // and default values are still written.
                serializer = KotlinXSerializer(
                    Json {
                        explicitNulls = false
                        ignoreUnknownKeys = true
                        encodeDefaults = true
                    }
                )
            }
            install(Storage)
            install(Functions)
        }
}

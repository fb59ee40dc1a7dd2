/*
 * Exposes setting and a set of vals. setting reads the system properties and environment live on
 * each call, but reads the file only once. The vals call setting when the object is first used, so
 * later changes reach setting but never those vals.
 */
package com.almefen.flow.core.data

import java.io.File
import java.util.Properties

/**
 * The app's settings, read once at start. Each value comes from the first of: the Java system
 * property `cyreria.<NAME>`, the environment variable `CYRERIA_<NAME>`, the key `<NAME>` in
 * `~/.cyreria/settings.properties`, and a default that points at this machine.
 */
object BuildConfig {
    private const val LOCAL_HOST = "http://127.0.0.1:54321"

    /**
     * This must stay above the vals because object fields initialize in order; placed below them,
     * setting would read a field not yet set.
     */
    private val fileSettings: Properties = Properties().apply {
        val file = File(System.getProperty("user.home"), ".cyreria/settings.properties")
        // A missing file leaves the properties empty, so every lookup falls through to its
        // default.
        if (file.isFile) file.inputStream().use { load(it) }
    }

    fun setting(name: String, default: String): String =
        System.getProperty("cyreria.$name")
            ?: System.getenv("CYRERIA_$name")
            ?: fileSettings.getProperty(name)
            ?: default

    val SUPABASE_URL = setting("SUPABASE_URL", LOCAL_HOST)
    val SUPABASE_KEY = setting("SUPABASE_KEY", "local-anon-key")

    val DEEPGRAM_API_KEY = setting("DEEPGRAM_API_KEY", "local-key")
    val DEEPGRAM_URL = setting("DEEPGRAM_URL", LOCAL_HOST)
    val DEEPGRAM_WS_URL = setting("DEEPGRAM_WS_URL", "ws://127.0.0.1:54321")
    val SONIOX_API_KEY = setting("SONIOX_API_KEY", "local-key")
    val SONIOX_WS_URL = setting("SONIOX_WS_URL", "ws://127.0.0.1:54321/transcribe-websocket")

    val GROQ_API_KEY = setting("GROQ_API_KEY", "local-key")
    val GROQ_MODEL = setting("GROQ_MODEL", "")
    val GROQ_URL = setting("GROQ_URL", "$LOCAL_HOST/groq")
    val OPEN_AI_API_KEY = setting("OPEN_AI_API_KEY", "local-key")
    val OPEN_AI_MODEL = setting("OPEN_AI_MODEL", "gpt-4o-mini")
    val OPEN_AI_URL = setting("OPEN_AI_URL", "$LOCAL_HOST/openai")

    val WEB_GOOGLE_CLIENT_ID = setting("WEB_GOOGLE_CLIENT_ID", "local-google-client-id")
    val WINDOWS_APP_VERSION = setting("WINDOWS_APP_VERSION", "1.0.0")
    val MACOS_APP_VERSION = setting("MACOS_APP_VERSION", "1.0.0")
    val ANDROID_APP_VERSION = setting("ANDROID_APP_VERSION", "1.0.0")
    val LINUX_APP_VERSION = setting("LINUX_APP_VERSION", "1.0.0")
}

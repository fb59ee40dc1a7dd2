/*
 * Defers building the ScriptManager until scriptManager is first read. Only then are the four
 * provider functions called, each once, and the token helper and config cache are wrapped together
 * into a ScriptCallback.
 */
package com.welvavex.kmp.compose.ui.content.script

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.kmp.core.credentials.TokenHelperInterface
import com.welvavex.kmp.scripting.PlatformScriptEngine
import com.welvavex.script.ScriptCallback

class LazyScriptManager(
    private val platformEngineProvider: () -> PlatformScriptEngine,
    private val contextProvider: () -> ScriptDataProviderInterface,
    private val tokenHelper: () -> TokenHelperInterface,
    private val configCache: () -> ConfigCacheInterface,
) {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still construct a single
     * ScriptManager.
     */
    private val scriptManagerLazy: ScriptManager by lazy {
        ScriptManager(
            platformEngineProvider(),
            contextProvider(),
            ScriptCallback(tokenHelper(), configCache()),
        )
    }

    val scriptManager: ScriptManager
        get() = scriptManagerLazy
}

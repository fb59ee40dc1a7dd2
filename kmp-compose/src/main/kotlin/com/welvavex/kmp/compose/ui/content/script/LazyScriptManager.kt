/*
 * Defers building the ScriptManager until scriptManager is first read. Only then are the three
 * provider lambdas called, so the engine, the data provider and the token helper are created on
 * demand rather than at construction.
 */
package com.welvavex.kmp.compose.ui.content.script

import com.welvavex.kmp.core.credentials.TokenHelperInterface
import com.welvavex.kmp.scripting.PlatformScriptEngine
import com.welvavex.script.ScriptCallback

/**
 * Wrapper for [ScriptManager] that initializes it lazily.
 */
class LazyScriptManager(
    private val platformEngineProvider: () -> PlatformScriptEngine,
    private val contextProvider: () -> ScriptDataProviderInterface,
    private val tokenHelper: () -> TokenHelperInterface
) {
    /**
     * Lazily initialized ScriptManager.
     */
    val scriptManager: ScriptManager by lazy {
        // Kotlin's default lazy is synchronized, so concurrent first reads still build a single
        // instance.
        ScriptManager(
            platformEngine = platformEngineProvider(),
            scriptDataProviderInterface = contextProvider(),
            scriptCallback = ScriptCallback(tokenHelper())
        )
    }
}

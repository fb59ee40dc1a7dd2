/*
 * Registers the shared Koin bindings for the Compose UI layer: the domain item view model, UI
 * delegates, commands and scripting pieces. Koin resolves each get() by type from the graph when
 * an instance is created. A factory entry builds a new instance on every request, and a single
 * entry keeps one instance.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.kmp.compose.ui.commands.AcceptAgreementsCommand
import com.welvavex.kmp.compose.ui.commands.AcceptAgreementsCommandInterface
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommand
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommand
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommandInterface
import com.welvavex.kmp.compose.ui.content.BottomSheetDelegateImpl
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.script.LazyScriptManager
import com.welvavex.kmp.compose.ui.content.script.ScriptDataProvider
import com.welvavex.kmp.compose.ui.content.script.ScriptDataProviderInterface
import com.welvavex.kmp.scripting.PlatformScriptEngine
import org.koin.dsl.module

/**
 * Koin module for common module.
 */
internal val commonModule = module {
    // Parameters are passed out of order: params[0], params[2] and params[1] fill the first three
    // arguments, and params[3] fills a later one. Callers must therefore supply at least four
    // parameters, and changing their order at a call site swaps arguments.
    factory { params ->
        DomainItemViewModel(
            params[0],
            params[2],
            params[1],
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            params[3],
            get(),
            get(),
            permissionsController = get(),
            weatherRepository = get(),
            settingsManager = get(),
            bottomSheetDelegate = get()
        )
    }
    single { ComposeAnalyticsHelper(get()) }
    // Commands are bound to their interfaces, so a request for the interface type receives this
    // one shared implementation.
    single<OpenEBuilderWebsiteCommandInterface> { OpenEBuilderWebsiteCommand(get(),get()) }
    single<CancelSyncCommandInterface> { CancelSyncCommand(get()) }
    single<AcceptAgreementsCommandInterface> { AcceptAgreementsCommand(get(), get(),get()) }
    // A new dialog delegate is created per request, unlike the shared classification sheet
    // delegate below.
    factory { DomainItemDialogDelegate() }
    single { CreatableClassificationSheetDelegate() }
    factory { DocumentsFileDelegate() }
    // Dependencies are resolved lazily, only when the script manager first needs them
    single { LazyScriptManager({ get() }, { get() }, { get() }, { get() }) }
    // Each resolution creates a separate script engine.
    factory { PlatformScriptEngine() }
    factory<ScriptDataProviderInterface> { ScriptDataProvider(get(), get(), get()) }
    // Callers must pass the created-on label as the first parameter, and each getString call goes
    // through this lambda.
    factory{BottomSheetDelegateImpl(createdOnLabel = it[0], getString = { i -> getString(i) })}
}

/*
 * Registers the bindings this module contributes to Koin. The three UI commands are singletons, so
 * every injection shares one instance created on first request. The domain item view model, script
 * engine and script data provider are factories that build a new object per request. The view
 * model needs four positional parameters from its caller; everything else comes from the
 * container. The script manager gets lambdas rather than instances, so its engine, data provider
 * and token helper are resolved only when it calls them.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.weather.WeatherRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.AcceptAgreementsCommand
import com.welvavex.kmp.compose.ui.commands.AcceptAgreementsCommandInterface
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommand
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommand
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommandInterface
import com.welvavex.kmp.compose.ui.content.BottomSheetDelegateImpl
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelperInterface
import com.welvavex.kmp.compose.ui.content.script.LazyScriptManager
import com.welvavex.kmp.compose.ui.content.script.ScriptDataProvider
import com.welvavex.kmp.compose.ui.content.script.ScriptDataProviderInterface
import com.welvavex.kmp.core.credentials.TokenHelperInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.scripting.PlatformScriptEngine
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.storage.FileDependenciesHelperInterface
import org.koin.dsl.module

// Koin module wiring that provides factories and singletons building
// the login, sync, domain item and scripting objects.
internal val commonModule = module {
    // Each untyped get() resolves the binding matching the constructor parameter's type when the
    // singleton is first built, so a missing binding fails at that first request rather than at
    // module load.
    single<OpenEBuilderWebsiteCommandInterface> {
        OpenEBuilderWebsiteCommand(
            platformSpecificLoginHelperInterface = get(),
            globalDataRepositoryInterface = get()
        )
    }
    single<AcceptAgreementsCommandInterface> {
        AcceptAgreementsCommand(
            ebLoginManagerInterface = get(),
            credentialsServiceInterface = get(),
            syncInterface = get()
        )
    }
    // This single instance is also injected into every DomainItemViewModel below, so all view
    // models share the same cancel command.
    single<CancelSyncCommandInterface> {
        CancelSyncCommand(syncInterface = get())
    }

    // Callers pass parameters positionally, e.g. parametersOf(portalDataOnly, itemId, itemType,
    // parentFolderID), and indices 0 to 3 feed the matching constructor arguments below. Passing
    // fewer than four makes the lookup of the missing index throw, and reordering them at a call
    // site hands values to the wrong arguments.
    factory<DomainItemViewModel> {
        DomainItemViewModel(
            portalDataOnly = it.get(0),
            itemId = it.get(1),
            itemType = it.get(2),
            domainItemRepository = get(),
            workflowRepository = get(),
            configCache = get(),
            analytics = get(),
            domainItemDataHelperInterface = get(),
            attachmentRepositoryInterface = get(),
            featureAttachmentRepositoryInterface = get(),
            attachmentSyncInterface = get(),
            executeDomainItemActionCommandInterface = get(),
            configurableDomainItemHelperInterface = get(),
            createDomainItemHelperInterface = get(),
            domainItemDialogDelegate = get(),
            syncInterface = get(),
            cancelSyncCommandInterface = get(),
            globalDataRepositoryInterface = get(),
            credentialsServiceInterface = get(),
            handler = get(),
            unityLocationManagerInterface = get<UnityLocationManagerInterface>(),
            scriptHelperInterface = get<ScriptHelperInterface>(),
            mapRepository = get<MapRepository>(),
            creatableClassificationSheetDelegate = get<CreatableClassificationSheetDelegate>(),
            documentsFileDelegate = get<DocumentsFileDelegate>(),
            documentsRepositoryInterface = get<DocumentsRepositoryInterface>(),
            parentFolderID = it.get(3),
            fileDependenciesHelperInterface = get<FileDependenciesHelperInterface>(),
            connectivityUtil = get<ConnectivityUtil>(),
            permissionsController = get<PermissionsController>(),
            weatherRepositoryInterface = get<WeatherRepositoryInterface>(),
            settingsManagerInterface = get<SettingsManagerInterface>(),
            bottomSheetDelegateImpl = get<BottomSheetDelegateImpl>(),
        )
    }

    // Because this is a factory, every resolution, including each call of the lambda given to
    // LazyScriptManager, yields a fresh engine.
    factory<PlatformScriptEngine> { PlatformScriptEngine() }
    factory<ScriptDataProviderInterface> { params ->
        ScriptDataProvider(
            domainItemDataHelperInterface = get(),
            configCache = get(),
            javaScriptDataBuilderInterface = get(),
        )
    }
    // Although the manager is a singleton, it receives providers. Each call of a lambda goes back
    // to Koin, so the engine and data provider come back as new factory instances on every call
    // rather than one cached at construction.
    single<LazyScriptManager> { params ->
        LazyScriptManager(
            scriptEngineProvider = { get<PlatformScriptEngine>() },
            scriptDataProviderProvider = { get<ScriptDataProviderInterface>() },
            tokenHelperProvider = { get<TokenHelperInterface>() },
        )
    }

}

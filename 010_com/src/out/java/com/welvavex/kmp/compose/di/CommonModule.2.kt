package com.welvavex.kmp.compose.di

import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalPrefUtils
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.ConfigDataRepositoryInterface
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommand
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommand
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommandInterface
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommand
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommandInterface
import com.welvavex.kmp.compose.ui.content.dialog.AlertDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelper
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelperInterface
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureHelper
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeViewModel
import com.welvavex.kmp.compose.ui.content.script.JavaScriptDataBuilder
import com.welvavex.kmp.compose.ui.content.script.JavaScriptDataBuilderInterface
import com.welvavex.kmp.compose.ui.content.script.LazyScriptManager
import com.welvavex.kmp.compose.ui.screens.GISFeatureEditViewModel
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.map.CreateFeatureHelper
import com.welvavex.presenter.map.FeatureLayerInfo
import com.welvavex.presenter.map.MapRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

private fun Scope.createJavaScriptDataBuilder(params: ParametersHolder) : JavaScriptDataBuilderInterface = JavaScriptDataBuilder()
/**
 * The dialog delegate comes from the container singleton, so script dialogs share the
 * AlertDialogDelegate that other consumers resolve. The constructor takes the config cache before
 * the delegate, unlike the order of the lookups above.
 */
private fun Scope.createScriptHelper(params: ParametersHolder) : ScriptHelperInterface {
    val manager = get<LazyScriptManager>()
    val csi = get<CredentialsServiceInterface>()
    val delegate = get<AlertDialogDelegate>()
    val cci = get<ConfigCacheInterface>()
    return ScriptHelper(manager, csi, cci, delegate)
}
private fun Scope.createAlertDialogDelegate(params: ParametersHolder) : AlertDialogDelegate = AlertDialogDelegate()

private fun Scope.createValidateMFACommand(params: ParametersHolder) : ValidateMFACommandInterface =
    ValidateMFACommand(get<EbLoginManagerInterface>(), get<CredentialsServiceInterface>(), get<SyncInterface>())

private fun Scope.createFetchWorkflowTypesToStartCommand(params: ParametersHolder) : FetchWorkflowTypesToStartCommandInterface =
    FetchWorkflowTypesToStartCommand(get<CredentialsServiceInterface>(), get<EbuilderDataRepositoryInterface>(), get<ConnectivityUtil>(), get<ConfigDataRepositoryInterface>(),
        get<ApplicationRepositoryInterface>()
    )

private fun Scope.createOfflineMapDownloadCommand(params: ParametersHolder) : OfflineMapDownloadCommandInterface =
    OfflineMapDownloadCommand(get<EbuilderDataRepositoryInterface>())

private fun Scope.createActivityTypeViewModel(params: ParametersHolder) : ActivityTypeViewModel = ActivityTypeViewModel()

/**
 * Always hands back the GlobalPrefUtils object, so every PrefUtilsInterface consumer shares its
 * state.
 */
private fun Scope.createPrefUtils(params: ParametersHolder) : PrefUtilsInterface {
    return GlobalPrefUtils
}

private fun Scope.createSearchManager(params: ParametersHolder) : SearchManager {
    return SearchManager(get<MapRepository>())
}

private fun Scope.createCreateFeatureHelper(params: ParametersHolder) : CreateFeatureHelper =
    CreateFeatureHelper(get<MapHelperInterface>())

private fun Scope.createGISFeatureHelper(params: ParametersHolder) : GISFeatureHelper =
    GISFeatureHelper(get<MapHelperInterface>())

/**
 * Callers must pass parametersOf(attributesUiState, featureItem) in exactly this order, since the
 * parameters are read by position, not by type; a missing or swapped argument fails at resolution.
 */
private fun Scope.createGISFeatureEditViewModel(params: ParametersHolder) : GISFeatureEditViewModel =
    GISFeatureEditViewModel(params.get<AttributesUiState>(0), params.get<FeatureItem>(1),
        get<UnityLocationManagerInterface>(), get<MapHelperInterface>(), get<GISFeatureHelper>()
    )

/**
 * Expects one positional parameter, a FeatureLayerInfo at index 0; all other dependencies come
 * from the container.
 */
private fun Scope.createGISFeatureCreateViewModel(params: ParametersHolder) : GISFeatureCreateViewModel =
    GISFeatureCreateViewModel(get<MapHelperInterface>(), params.get<FeatureLayerInfo>(0), get<UnityLocationManagerInterface>(),
        get<MapRepository>(), get<GISFeatureHelper>(), get<SearchManager>())

/**
 * Singles hold one instance for the container's lifetime. Each factory builds a fresh instance on
 * every request, so per-screen view models never carry state between uses.
 */
val commonModule = module {
    single<JavaScriptDataBuilderInterface> { createJavaScriptDataBuilder(it) }
    single<ScriptHelperInterface> { createScriptHelper(it) }
    single<AlertDialogDelegate> { createAlertDialogDelegate(it) }
    single<ValidateMFACommandInterface> { createValidateMFACommand(it) }
    single<FetchWorkflowTypesToStartCommandInterface> { createFetchWorkflowTypesToStartCommand(it) }
    single<OfflineMapDownloadCommandInterface> { createOfflineMapDownloadCommand(it) }
    factory<ActivityTypeViewModel> { createActivityTypeViewModel(it) }
    single<PrefUtilsInterface> { createPrefUtils(it) }
    // A single, so every create view model shares one SearchManager and the MapRepository it
    // wraps.
    single<SearchManager> { createSearchManager(it) }
    single<CreateFeatureHelper> { createCreateFeatureHelper(it) }
    // Declared as a single, so the edit and create view models share one GISFeatureHelper.
    single<GISFeatureHelper> { createGISFeatureHelper(it) }
    factory<GISFeatureEditViewModel> { createGISFeatureEditViewModel(it) }
    factory<GISFeatureCreateViewModel> { createGISFeatureCreateViewModel(it) }
}

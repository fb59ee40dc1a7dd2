/*
 * Registers Koin bindings that build the module screen's view model, a shared configurable domain
 * item helper and the project list view model. Each binding delegates to a private extension
 * function on Koin's Scope, which pulls every constructor dependency from the container with get()
 * and passes it to the constructor. The module view model is built per request from two
 * caller-supplied parameters, while the helper is created once and then reused by every module
 * view model. Every resolved type must be bound in some module loaded into the same container, or
 * resolution fails when the binding first runs.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.domainitem.QueriesRepositoryInterface
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommandInterface
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.map.CreateFeatureDialogDelegate
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelper
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectListViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.map.CreateFeatureHelper
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Bindings are resolved lazily: nothing here is constructed until something requests the type from
 * the container.
 */
val commonModule = module {
    // A factory yields a new ModuleViewModel on every request, so each screen gets its own
    // instance built with the parameters passed at the call site, for example
    // parametersOf(projectId, true).
    factory { params -> createModuleViewModel(params) }

    // As a single, one helper exists per container, and the ModuleViewModel built by each factory
    // call receives that same instance through get().
    single<ConfigurableDomainItemHelperInterface> {
        createConfigurableDomainItemHelper()
    }

    // Also a factory, but it takes no parameters, so every instance is built purely from
    // container-resolved dependencies.
    factory { createProjectListViewModel() }
}

/**
 * Parameters are read by position, so callers must pass the project id first and the view-mode
 * flag second.
 */
private fun Scope.createModuleViewModel(params: ParametersHolder): ModuleViewModel {
    // With no parameters supplied, require throws IllegalArgumentException before any dependency
    // is resolved.
    require(params.isNotEmpty())
    // get<String>(0) casts whatever sits at index 0, so swapping the order of the two arguments
    // makes this cast fail at resolution time.
    val projectId = params.get<String>(0)
    val inViewMode = params.get<Boolean>(1)
    val globalDataRepository = get<GlobalDataRepositoryInterface>()
    val oneMobileLoginManager = get<OneMobileLoginManager>()
    val credentialsService = get<CredentialsServiceInterface>()
    val repository =
        get<DocumentsRepositoryInterface>()
    val domainItemRepository = get<DomainItemRepositoryInterface>()
    // This resolves the single registered above rather than building a fresh helper.
    val configurableDomainItemHelperInterface =
        get<ConfigurableDomainItemHelperInterface>()
    val fileUtil = get<FileDependenciesHelperInterface>()
    val workHandler = get<WorkHandler>()
    val connectivityUtil = get<ConnectivityUtil>()
    val syncInterface = get<SyncInterface>()
    val cancelSyncCommandInterface = get<CancelSyncCommandInterface>()
    val queryRepository = get<QueriesRepositoryInterface>()
    val snackbarUtil = get<SnackbarUtil>()
    val analyticsInterface = get<AnalyticsInterface>()
    val createDomainItemHelperInterface = get<CreateDomainItemHelperInterface>()

    val domainItemDialogDelegate = get<DomainItemDialogDelegate>()
    val createFeatureDialogDelegate = get<CreateFeatureDialogDelegate>()
    val createFeatureHelper = get<CreateFeatureHelper>()
    val documentsFileDelegate = get<DocumentsFileDelegate>()
    val barcodeDelegate = get<BarcodeDelegate>()
    val creatableClassificationSheetDelegate =
        get<CreatableClassificationSheetDelegate>()
    // Arguments are passed positionally and must stay in the constructor's declared order; only
    // topAppBarStateHolder is named. The last seven dependencies are resolved inline instead of
    // being bound to locals first.
    return ModuleViewModel(
        projectId,
        inViewMode,
        globalDataRepository,
        oneMobileLoginManager,
        credentialsService,
        repository,
        domainItemRepository,
        configurableDomainItemHelperInterface,
        fileUtil,
        workHandler,
        connectivityUtil,
        syncInterface,
        cancelSyncCommandInterface,
        queryRepository,
        snackbarUtil,
        analyticsInterface,
        createDomainItemHelperInterface,
        domainItemDialogDelegate,
        createFeatureDialogDelegate,
        createFeatureHelper,
        documentsFileDelegate,
        barcodeDelegate,
        creatableClassificationSheetDelegate,
        get<FilterConfigHelperInterface>(),
        get<WorkflowRepositoryInterface>(),
        get<MapHelperInterface>(),
        get<MapRepository>(),
        get<ConfigCacheInterface>(),
        get<SearchManager>(),
        get<ApplicationRepositoryInterface>(),
        topAppBarStateHolder = get<TopAppBarStateHolder>()
    )
}

/**
 * Runs once per container because of the single binding, so the four dependencies it resolves are
 * captured for the helper's whole lifetime.
 */
private fun Scope.createConfigurableDomainItemHelper(): ConfigurableDomainItemHelperInterface {
    return ConfigurableDomainItemHelper(
        get<DomainItemDataHelperInterface>(),
        get<ConfigCacheInterface>(),
        get<WorkflowRepositoryInterface>(),
        get<CredentialsServiceInterface>()
    )
}

/**
 * The CoroutineDispatcher is taken from the container, so whichever dispatcher is bound there
 * decides where this view model's coroutine work runs.
 */
private fun Scope.createProjectListViewModel(): ProjectListViewModel {
    return ProjectListViewModel(
        get<AppChooserRepositoryInterface>(),
        get<CredentialsServiceInterface>(),
        get<OneMobileLoginManager>(),
        get<FetchWorkflowTypesToStartCommandInterface>(),
        get<ConfigCacheInterface>(),
        get<CoroutineDispatcher>(),
        get<AnalyticsInterface>(),
        get<ApplicationRepositoryInterface>(),
        get<MapRepository>(),
        get<FileDependenciesHelperInterface>(),
        get<ConnectivityUtil>(),
        get<OfflineMapDownloadCommandInterface>()
    )
}

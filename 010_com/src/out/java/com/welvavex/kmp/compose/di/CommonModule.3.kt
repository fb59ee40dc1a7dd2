package com.welvavex.kmp.compose.di

import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelper
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

// Builders for the module view model, the configurable domain item helper and the
// project list view model, which pull their dependencies from the Koin scope.
internal val commonModule = module {
    // Expects a String and a Boolean as parameters
    factory {
        createModuleViewModel(it)
    }
    // Only one helper exists per Koin context. Every view model built here that asks for the
    // helper interface gets that same instance.
    single {
        createConfigurableDomainItemHelper(it)
    }
    // Each lookup builds a new view model, because factory never reuses an instance.
    factory {
        createProjectListViewModel(it)
    }
}

private fun Scope.createModuleViewModel(params: ParametersHolder): ModuleViewModel {
    // Callers must pass the feature flag type as a String and then the edit mode as a Boolean, in
    // that order. This check only rejects an empty holder.
    require(params.isNotEmpty())
    return ModuleViewModel(
        featureFlagType = params.get<String>(0),
        isEditMode = params.get<Boolean>(1),
        globalDataRepositoryInterface = get(),
        oneMobileLoginManager = get(),
        credentialsServiceInterface = get(),
        documentsRepository = get(),
        domainItemRepository = get(),
        configurableDomainItemHelperInterface = get(),
        fileDependenciesHelperInterface = get(),
        workHandler = get(),
        connectivityUtil = get(),
        syncInterface = get(),
        cancelSyncCommandInterface = get(),
        queriesRepositoryInterface = get(),
        snackbarUtil = get(),
        analyticsInterface = get(),
        createDomainItemHelperInterface = get(),
        domainItemDialogDelegate = get(),
        createFeatureDialogDelegate = get(),
        createFeatureHelper = get(),
        documentsFileDelegate = get(),
        barcodeDelegate = get(),
        creatableClassificationSheetDelegate = get(),
        filterConfigHelperInterface = get(),
        workflowRepositoryInterface = get(),
        mapHelperInterface = get(),
        mapRepository = get(),
        configCacheInterface = get(),
        searchManager = get(),
        applicationRepositoryInterface = get(),
        topAppBarStateHolderInterface = get()
    )
}

/**
 * The parameters are ignored, and the single instance is built once, so parameters passed on later
 * lookups have no effect.
 */
private fun Scope.createConfigurableDomainItemHelper(@Suppress("UNUSED_PARAMETER") parametersHolder: ParametersHolder):
        ConfigurableDomainItemHelperInterface {
    return ConfigurableDomainItemHelper(
        domainItemDataHelperInterface = get(),
        configCacheInterface = get(),
        workflowRepositoryInterface = get(),
        credentialsServiceInterface = get()
    )
}

/**
 * All dependencies are resolved by type from the scope, so each must be registered in some loaded
 * module.
 */
private fun Scope.createProjectListViewModel(@Suppress("UNUSED_PARAMETER") parametersHolder: ParametersHolder): ProjectListViewModel {
    return ProjectListViewModel(
        appChooserRepositoryInterface = get(),
        credentialsServiceInterface = get(),
        oneMobileLoginManager = get(),
        fetchWorkflowTypesToStartCommandInterface = get(),
        configCacheInterface = get(),
        coroutineDispatcher = get(),
        analyticsInterface = get(),
        applicationRepositoryInterface = get(),
        mapRepository = get(),
        fileDependenciesHelperInterface = get(),
        connectivityUtil = get(),
        offlineMapDownloadCommandInterface = get()
    )
}

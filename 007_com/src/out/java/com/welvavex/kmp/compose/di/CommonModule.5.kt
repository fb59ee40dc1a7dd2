/*
 * Builds command, helper and view model instances for Koin, each as a private extension on Scope.
 * Shared services come from the scope's get<T>(), and caller-specific values come from the
 * ParametersHolder by position. Callers must pass parametersOf values in the exact order each
 * function indexes them, because params[i] binds by index and takes its type from the constructor
 * argument. The command and helper builders ignore their parameters and depend only on scope
 * definitions. Every scope lookup runs when the object is requested, so a missing definition fails
 * at that moment.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommand
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommandInterface
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.map.GISFeatureHelper
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.module.DocumentPropertiesViewModel
import com.welvavex.kmp.compose.ui.content.module.DocumentSignatureStateViewModel
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelper
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin factory functions that build the domain item, document, project details and GIS feature
// objects from the scope and the supplied parameters.

private fun Scope.executeDomainItemActionCommand(
    params: ParametersHolder
): ExecuteDomainItemActionCommandInterface =
    ExecuteDomainItemActionCommand(
        workflowRepository = this.get<WorkflowRepositoryInterface>(),
        globalDataRepositoryInterface = this.get<GlobalDataRepositoryInterface>(),
        domainItemRepositoryInterface = this.get<DomainItemRepositoryInterface>(),
        workHandler = this.get<WorkHandler>(),
        credentialsService = this.get<CredentialsServiceInterface>(),
        connectivityUtil = this.get<ConnectivityUtil>()
    )

/**
 * Takes no caller values, since params is unused. All six collaborators, including MapRepository
 * as a concrete class rather than an interface, are looked up in the scope.
 */
private fun Scope.createDomainItemHelper(
    params: ParametersHolder
): CreateDomainItemHelperInterface =
    CreateDomainItemHelper(
        configCache = this.get<ConfigCacheInterface>(),
        domainItemRepository = this.get<DomainItemRepositoryInterface>(),
        domainItemDataHelper = this.get<DomainItemDataHelperInterface>(),
        workflowRepository = this.get<WorkflowRepositoryInterface>(),
        attachmentRepository = this.get<AttachmentRepositoryInterface>(),
        mapRepository = this.get<MapRepository>()
    )

/**
 * Expects eight positional values at indexes 0 to 7: name, description, filePath, sourcePath,
 * type, projectId, workflowName and inputState. For example, swapping filePath and sourcePath in
 * parametersOf still compiles and runs if their types match, but it binds the wrong paths. The
 * file helper, WorkHandler and analytics come from the scope.
 */
private fun Scope.documentPropertiesViewModel(
    params: ParametersHolder
) : DocumentPropertiesViewModel =
    DocumentPropertiesViewModel(
        name = params[0],
        description = params[1],
        filePath = params[2],
        sourcePath = params[3],
        type = params[4],
        projectId = params[5],
        workflowName = params[6],
        inputState = params[7],
        fileDependenciesHelper = this.get<FileDependenciesHelperInterface>(),
        workHandler = this.get<WorkHandler>(),
        analytics = this.get<AnalyticsInterface>()
    )

/**
 * Reads only indexes 0 and 1, the item id and the item name. Extra parameters are ignored because
 * no count check is made here.
 */
private fun Scope.documentSignatureStateViewModel(
    params: ParametersHolder
) : DocumentSignatureStateViewModel =
    DocumentSignatureStateViewModel(
        domainItemItemId = params[0],
        domainItemItemName = params[1],
        domainItemRepositoryInterface = this.get<DomainItemRepositoryInterface>(),
        connectivityUtil = this.get<ConnectivityUtil>(),
        analyticsInterface = this.get<AnalyticsInterface>()
    )

private fun Scope.projectDetailsViewModel(
    params: ParametersHolder
) : ProjectDetailsViewModel {
    // This is the only builder here that checks its parameter count. For example,
    // parametersOf(projectId, true) passes, while one value or three values throws
    // IllegalArgumentException from require before any scope lookup runs.
    require(params.size() == 2)

    // Index 0 is the project id and index 1 the mobile map flag. The remaining seven collaborators
    // are resolved from the scope, including the offline map download command and the command that
    // fetches startable workflow types.
    return ProjectDetailsViewModel(
        projectId = params[0],
        isMobileMapEnabled = params[1],
        applicationRepository = this.get<ApplicationRepositoryInterface>(),
        configCache = this.get<ConfigCacheInterface>(),
        fetchWorkflowTypesToStartCommand = this.get<FetchWorkflowTypesToStartCommandInterface>(),
        mapRepository = this.get<MapRepository>(),
        fileDependenciesHelper = this.get<FileDependenciesHelperInterface>(),
        connectivityUtil = this.get<ConnectivityUtil>(),
        offlineMapDownloadCommand = this.get<OfflineMapDownloadCommandInterface>()
    )
}

/**
 * Needs seven positional values at indexes 0 to 6: geofenceId, geofenceSelectedCmId, latitude,
 * longitude, address, projectId and mode, placed among fifteen scope lookups. Its attachment
 * repository is FeatureAttachmentRepositoryInterface, not the AttachmentRepositoryInterface used
 * by the domain item helper.
 */
private fun Scope.gisFeatureItemViewModel(
    params: ParametersHolder
) : GISFeatureItemViewModel =
    GISFeatureItemViewModel(
        mapRepository = this.get<MapRepository>(),
        globalDataRepository = this.get<GlobalDataRepositoryInterface>(),
        geofenceId = params[0],
        geofenceSelectedCmId = params[1],
        latitude = params[2],
        longitude = params[3],
        address = params[4],
        projectId = params[5],
        mode = params[6],
        creatableClassificationSheetDelegate = this.get<CreatableClassificationSheetDelegate>(),
        createDomainItemHelper = this.get<CreateDomainItemHelperInterface>(),
        domainItemDialogDelegate = this.get<DomainItemDialogDelegate>(),
        mapHelper = this.get<MapHelperInterface>(),
        domainItemRepository = this.get<DomainItemRepositoryInterface>(),
        workflowRepository = this.get<WorkflowRepositoryInterface>(),
        documentsFileDelegate = this.get<DocumentsFileDelegate>(),
        fileDependenciesHelper = this.get<FileDependenciesHelperInterface>(),
        attachmentRepository = this.get<FeatureAttachmentRepositoryInterface>(),
        analytics = this.get<AnalyticsInterface>(),
        locationManager = this.get<UnityLocationManagerInterface>(),
        gisFeatureHelper = this.get<GISFeatureHelper>(),
        searchManager = this.get<SearchManager>()
    )

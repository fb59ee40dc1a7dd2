package com.welvavex.kmp.compose.di

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommand
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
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
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

// This file holds part of the Koin module wiring in this package: private factory
// functions that build the domain item, document, project details and GIS feature
// view models and commands from scope lookups and parameters.

val commonModule = module {

    // Both singles ignore their parameters, so one instance is built on first lookup and shared by
    // every caller.
    single<ExecuteDomainItemActionCommandInterface> { createExecuteDomainItemActionCommand(it) }
    single<CreateDomainItemHelperInterface> { createCreateDomainItemHelper(it) }
    // Factories build a fresh view model on each lookup, so each caller gets its own instance with
    // its own parameters.
    factory { params -> createDocumentPropertiesViewModel(params) }
    factory { params -> createDocumentSignatureStateViewModel(params) }
    factory { params -> createProjectDetailsViewModel(params) }
    factory { params -> createGISFeatureItemViewModel(params) }
}

private fun Scope.createExecuteDomainItemActionCommand(params: ParametersHolder): ExecuteDomainItemActionCommandInterface {
    val wri = get<WorkflowRepositoryInterface>()
    val gdri = get<GlobalDataRepositoryInterface>()
    val diri = get<DomainItemRepositoryInterface>()
    val handler = get<WorkHandler>()
    val csi = get<CredentialsServiceInterface>()
    val connectivityUtil = get<ConnectivityUtil>()
    return ExecuteDomainItemActionCommand(wri, gdri, diri, handler, csi, connectivityUtil)
}

private fun Scope.createCreateDomainItemHelper(params: ParametersHolder): CreateDomainItemHelperInterface {
    val cci = get<ConfigCacheInterface>()
    val diri = get<DomainItemRepositoryInterface>()
    val didhi = get<DomainItemDataHelperInterface>()
    val wri = get<WorkflowRepositoryInterface>()
    val ari = get<AttachmentRepositoryInterface>()
    val mapRepository = get<MapRepository>()
    return CreateDomainItemHelper(cci, diri, didhi, wri, ari, mapRepository)
}

/**
 * The first eight constructor arguments come from the caller's parameters by position, and the
 * last three from the scope. Reordering either side silently misassigns arguments of the same
 * type.
 */
private fun Scope.createDocumentPropertiesViewModel(params: ParametersHolder): DocumentPropertiesViewModel {
    return DocumentPropertiesViewModel(
        params[0],
        params[1],
        params[2],
        params[3],
        params[4],
        params[5],
        params[6],
        params[7],
        get(),
        get(),
        get()
    )
}

/**
 * Index 0 is read as Number and widened, so a caller may pass an Int or a Long. For example, 7
 * becomes 7L, where reading it directly as Long would fail on a boxed Int.
 */
private fun Scope.createDocumentSignatureStateViewModel(params: ParametersHolder): DocumentSignatureStateViewModel {
    return DocumentSignatureStateViewModel(
        params.get<Number>(0).toLong(),
        params.get(1),
        get(),
        get(),
        get()
    )
}

private fun Scope.createProjectDetailsViewModel(params: ParametersHolder): ProjectDetailsViewModel {
    // Exactly two parameters are accepted. Fewer or more throws IllegalArgumentException before
    // the view model is built.
    require(params.size() == 2)
    return ProjectDetailsViewModel(
        params[0],
        params[1],
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
    )
}

/**
 * Scope lookups and caller parameters 0 to 6 are interleaved to match the constructor's order. The
 * explicit type on each get pins which binding fills each slot.
 */
private fun Scope.createGISFeatureItemViewModel(params: ParametersHolder): GISFeatureItemViewModel {
    return GISFeatureItemViewModel(
        get<MapRepository>(),
        get<GlobalDataRepositoryInterface>(),
        params.get(0),
        params.get(1),
        params.get(2),
        params.get(3),
        params.get(4),
        params.get(5),
        params.get(6),
        get<CreatableClassificationSheetDelegate>(),
        get<CreateDomainItemHelperInterface>(),
        get<DomainItemDialogDelegate>(),
        get<MapHelperInterface>(),
        get<DomainItemRepositoryInterface>(),
        get<WorkflowRepositoryInterface>(),
        get<FeatureAttachmentRepositoryInterface>(),
        get<AttachmentRepositoryInterface>(),
        get<AttachmentSyncInterface>(),
        get<AnalyticsInterface>(),
        get<UnityLocationManagerInterface>(),
        get<GISFeatureHelper>(),
        get<SearchManager>()
    )
}

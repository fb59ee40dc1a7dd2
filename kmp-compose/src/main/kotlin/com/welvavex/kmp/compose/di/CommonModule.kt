/*
 * Registers in one Koin module how the app builds its commands, helpers, delegates and view models
 * from interface bindings resolved through the same container. Commands, script infrastructure and
 * shared helpers are singles, created on first lookup and then reused, while most view models and
 * UI delegates are factories that build a new object per request. Screen-specific inputs reach
 * definitions through Koin parameter lists, read by index or by type, so the order callers use in
 * parametersOf must match what each definition reads. Larger constructions live in private Scope
 * extension functions below the module, which pull their remaining dependencies from the resolving
 * scope.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalPrefUtils
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.AuthCredentialsManagerInterface
import com.welvavex.data.repository.ConfigDataRepositoryInterface
import com.welvavex.data.repository.ConnectDataRepositoryInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.weather.WeatherRepositoryInterface
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.ebuildersync.EBuilderMapRepositoryInterface
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.AcceptAgreementsCommand
import com.welvavex.kmp.compose.ui.commands.AcceptAgreementsCommandInterface
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommand
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.DownloadMapDataCommand
import com.welvavex.kmp.compose.ui.commands.DownloadMapDataCommandInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommand
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommand
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.LoginCommand
import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommand
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommandInterface
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommand
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommandInterface
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommand
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommandInterface
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommand
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommandInterface
import com.welvavex.kmp.compose.ui.common.LocationStatusViewModel
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavExpandableListDataModel
import com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist.TypeViewCaseTaskChecklistViewModel
import com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList.CommitmentViewModel
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.ChildAttributesViewModel
import com.welvavex.kmp.compose.ui.common.typeviews.stockitems.TypeViewStockItemListViewModel
import com.welvavex.kmp.compose.ui.common.typeviews.tasks.TaskAttributesViewModel
import com.welvavex.kmp.compose.ui.content.BottomSheetDelegateImpl
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserViewModel
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.dialog.AlertDialogDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelper
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelperInterface
import com.welvavex.kmp.compose.ui.content.imagemarkup.AltImageMarkupViewModel
import com.welvavex.kmp.compose.ui.content.login.LoginViewModel
import com.welvavex.kmp.compose.ui.content.map.CreateFeatureDialogDelegate
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureHelper
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.map.DesktopMapViewModel
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelper
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.DocumentPropertiesViewModel
import com.welvavex.kmp.compose.ui.content.module.DocumentSignatureStateViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.WebMapsBottomSheetViewModel
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsViewModel
import com.welvavex.kmp.compose.ui.content.projectlist.ProjectListViewModel
import com.welvavex.kmp.compose.ui.content.script.JavaScriptDataBuilder
import com.welvavex.kmp.compose.ui.content.script.JavaScriptDataBuilderInterface
import com.welvavex.kmp.compose.ui.content.script.LazyScriptManager
import com.welvavex.kmp.compose.ui.content.script.ScriptDataProvider
import com.welvavex.kmp.compose.ui.content.script.ScriptDataProviderInterface
import com.welvavex.kmp.compose.ui.content.settings.SettingsViewModel
import com.welvavex.kmp.compose.ui.screens.GISFeatureEditViewModel
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesViewModel
import com.welvavex.kmp.compose.ui.trimbleconnect.TC3DViewerWebViewViewModel
import com.welvavex.kmp.compose.ui.trimbleconnect.ViewsListViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.core.credentials.TokenHelperInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.scripting.PlatformScriptEngine
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelper
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.login.CwLoginManagerInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.UnityLoginManagerInterface
import com.welvavex.presenter.map.CreateFeatureHelper
import com.welvavex.presenter.map.FeatureLayerInfo
import com.welvavex.presenter.map.MapRepository
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails
import com.welvavex.trimbleconnect.api.repository.WelvavexConnectRepositoryInterface
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Koin module declaring dependency injection for platform-independent utilities, services, view models, and delegates.
 *
 * Declares singletons and factories used throughout the application. Singles hold one instance
 * for the container's lifetime. Each factory builds a fresh instance on every request, so
 * per-screen view models never carry state between uses.
 */
val commonModule = module {
    // Shared event flow with room for one buffered emission
    single { MutableSharedFlow<Any>(extraBufferCapacity = 1) }

    // The flag is resolved by type alone, so this singleton takes whichever Boolean definition the
    // graph holds; with none, the bar starts without a back button.
    single { TopAppBarStateHolder(getOrNull<Boolean>() ?: false) }

    // Builds a new LoginViewModel per request with no parameters; each lookup throws at resolution
    // time if its type has no binding in the container.
    factory {
        // The login manager is requested by its concrete class, so the graph must hold a
        // definition for that class itself; a binding only to an interface would not satisfy this
        // lookup.
        val manager = get<OneMobileLoginManager>()
        val settingsManager = get<SettingsManagerInterface>()
        val cancelSyncCommand = get<CancelSyncCommandInterface>()
        val acceptAgreementsCommand = get<AcceptAgreementsCommandInterface>()
        val validateMfaCommand = get<ValidateMFACommandInterface>()
        val openEBuilderWebsiteCommand = get<OpenEBuilderWebsiteCommandInterface>()
        val fetchWorkflowTypesToStartCommand = get<FetchWorkflowTypesToStartCommandInterface>()
        val appChooserRepository = get<AppChooserRepositoryInterface>()
        val globalDataRepository = get<GlobalDataRepositoryInterface>()
        val credentialsService = get<CredentialsServiceInterface>()
        val connectivityUtil = get<ConnectivityUtil>()
        val loginCommand = get<LoginCommandInterface>()
        val syncCompleteCommand = get<SyncCompleteCommandInterface>()
        val analytics = get<AnalyticsInterface>()
        val offlineMapDownloadCommand = get<OfflineMapDownloadCommandInterface>()
        // Arguments are positional, so the constructor call's order, not the order of the lookups
        // above, decides which slot each value fills; loginCommand is resolved late but passed
        // third.
        LoginViewModel(
            manager, settingsManager, loginCommand, cancelSyncCommand, acceptAgreementsCommand,
            validateMfaCommand, openEBuilderWebsiteCommand, fetchWorkflowTypesToStartCommand,
            appChooserRepository, globalDataRepository, credentialsService, connectivityUtil,
            syncCompleteCommand, analytics, offlineMapDownloadCommand
        )
    }

    // Each positional argument names its type explicitly, so the lookup does not depend on
    // inference from the constructor signature.
    factory {
        SettingsViewModel(
            get<SettingsManagerInterface>(),
            get<GlobalDataRepositoryInterface>(),
            get<AppChooserRepositoryInterface>(),
            get<CredentialsServiceInterface>(),
            get<UnityLocationManagerInterface>(),
            get<SyncInterface>(),
            get<WelvavexConnectRepositoryInterface>(),
            get<ConnectivityUtil>()
        )
    }

    // Takes no parameters; a fresh instance per request built from the app chooser repository,
    // credentials service and login manager.
    factory {
        AppChooserViewModel(
            get<AppChooserRepositoryInterface>(),
            get<CredentialsServiceInterface>(),
            get<OneMobileLoginManager>()
        )
    }

    // One LoginCommand exists for the container's lifetime, so every LoginViewModel built by the
    // factory above receives the same instance, and any state it holds outlives individual
    // screens.
    single<LoginCommandInterface> {
        LoginCommand(
            get<GlobalDataRepositoryInterface>(),
            get<EbLoginManagerInterface>(),
            get<CwLoginManagerInterface>(),
            get<UnityLoginManagerInterface>(),
            get<SyncInterface>(),
            get<PrefUtilsInterface>(),
            get<OneMobileLoginManager>(),
            get<AuthCredentialsManagerInterface>()
        )
    }

    // Depends on the download command declared just below; Koin resolves definitions lazily, so
    // their order inside the module does not matter.
    single<SyncCompleteCommandInterface> {
        SyncCompleteCommand(
            get<GlobalDataRepositoryInterface>(),
            get<DownloadMapDataCommandInterface>(),
            get<ConnectDataRepositoryInterface>()
        )
    }

    // Shared by SyncCompleteCommand above, so every sync completion goes through this single map
    // download command.
    single<DownloadMapDataCommandInterface> {
        DownloadMapDataCommand(
            get<CredentialsServiceInterface>(),
            get<EBuilderMapRepositoryInterface>(),
            get<SyncInterface>()
        )
    }

    // The untyped get() calls take their type from the named constructor parameters, so changing a
    // parameter's declared type changes which binding is looked up.
    single<OpenEBuilderWebsiteCommandInterface> {
        OpenEBuilderWebsiteCommand(
            platformSpecificLoginHelper = get(),
            globalDataRepository = get()
        )
    }
    // Same inference as above: each named get() resolves the binding matching that constructor
    // parameter's type.
    single<AcceptAgreementsCommandInterface> {
        AcceptAgreementsCommand(
            ebLoginManager = get(),
            credentials = get(),
            syncManager = get()
        )
    }
    // LoginViewModel requests this interface explicitly, so all of its instances share one cancel
    // command.
    single<CancelSyncCommandInterface> {
        CancelSyncCommand(syncManager = get())
    }

    // Positional parameters: callers pass parametersOf(isCreate, internalId, dataString,
    // parentDomainItemId) in that order; only isCreate is required, a shorter list leaves the rest
    // null. A new view model is built on every injection.
    factory<DomainItemViewModel> {
        // Slot 0 is read with it.get(0), which fails when the list is empty, whereas slots 1 to 3
        // use List.getOrNull, so a missing index yields null; a present value of the wrong type
        // fails the cast. Example: parametersOf(false, 42L) opens record 42 with no data string
        // and no parent, but parametersOf(false, 42) passes an Int and the cast to Long? throws.
        DomainItemViewModel(
            isCreate = it.get(0),
            domainItemInternalId = it.values.getOrNull(1) as Long?,
            dataString = it.values.getOrNull(2) as String?,
            domainItemRepository = get(),
            workflowRepository = get(),
            configCache = get(),
            analytics = get(),
            domainItemDataHelper = get(),
            attachmentRepositoryInterface = get(),
            featureAttachmentRepository = get(),
            attachmentsSync = get(),
            actionCommand = get(),
            configurableDomainItemHelper = get(),
            createDomainItemHelper = get(),
            dialogDelegate = get(),
            syncManager = get(),
            cancelSyncCommand = get(),
            globalDataRepository = get(),
            credentials = get(),
            workHandler = get(),
            locationManager = get<UnityLocationManagerInterface>(),
            scriptHelper = get<ScriptHelperInterface>(),
            mapRepository = get<MapRepository>(),
            creatableClassificationSheetDelegate = get<CreatableClassificationSheetDelegate>(),
            documentsFileDelegate = get<DocumentsFileDelegate>(),
            documentsRepository = get<DocumentsRepositoryInterface>(),
            parentDomainItemId = it.values.getOrNull(3) as Long?,
            fileDependenciesHelper = get<FileDependenciesHelperInterface>(),
            connectivityUtil = get<ConnectivityUtil>(),
            permissionsController = get<PermissionsController>(),
            weatherRepository = get<WeatherRepositoryInterface>(),
            settingsManager = get<SettingsManagerInterface>(),
            bottomSheetDelegate = get<BottomSheetDelegateImpl>(),
        )
    }

    // A factory, so every lookup builds a new engine, including each call LazyScriptManager makes
    // through its provider lambda.
    factory<PlatformScriptEngine> { PlatformScriptEngine() }
    // The params lambda argument is not read; the provider is built only from scope lookups.
    factory<ScriptDataProviderInterface> { params ->
        ScriptDataProvider(
            domainItemDataHelper = get(),
            configCache = get(),
            jsDataBuilder = get(),
        )
    }
    // Passes lambdas instead of instances, so the engine, data provider and token helper are
    // looked up only when the manager invokes them; the first two are factories, so each
    // invocation yields a fresh object, while the manager itself is created once.
    single<LazyScriptManager> { params ->
        LazyScriptManager(
            platformEngineProvider = { get<PlatformScriptEngine>() },
            contextProvider = { get<ScriptDataProviderInterface>() },
            tokenHelper = { get<TokenHelperInterface>() },
        )
    }

    // From here to the GIS helpers the parameter holder is forwarded, but none of the builders for
    // these singles reads it, and a single's builder runs only on its first resolution.
    single<JavaScriptDataBuilderInterface> { createJavaScriptDataBuilder(it) }
    // Resolving this single also creates the LazyScriptManager and AlertDialogDelegate singles if
    // they do not exist yet, so all script work shares one manager and one dialog delegate.
    single<ScriptHelperInterface> { createScriptHelper(it) }
    // A single, so the ScriptHelper and any other requester of this type receive the same dialog
    // delegate.
    single<AlertDialogDelegate> { createAlertDialogDelegate(it) }
    // Built from the eBuilder login manager, credentials service and sync interface; the same
    // instance is injected into every LoginViewModel.
    single<ValidateMFACommandInterface> { createValidateMFACommand(it) }
    single<FetchWorkflowTypesToStartCommandInterface> { createFetchWorkflowTypesToStartCommand(it) }
    // Shared by LoginViewModel and, by type, any other requester such as the project list view
    // model.
    single<OfflineMapDownloadCommandInterface> { createOfflineMapDownloadCommand(it) }
    // A factory with no dependencies, so each request gets an independent view model.
    factory<ActivityTypeViewModel> { createActivityTypeViewModel(it) }
    // The builder returns the GlobalPrefUtils object, so every lookup yields that one object.
    single<PrefUtilsInterface> { createPrefUtils(it) }
    // The GIS create and item view models request this type explicitly and receive the same
    // instance, so any search state it keeps is shared between them.
    single<SearchManager> { createSearchManager(it) }
    single<CreateFeatureHelper> { createCreateFeatureHelper(it) }
    // One helper wrapping the map helper, passed to the GIS edit, create and item view models.
    single<GISFeatureHelper> { createGISFeatureHelper(it) }
    // Callers pass parametersOf(attributesUiState, featureItem) in that order; the builder reads
    // them by index.
    factory<GISFeatureEditViewModel> { createGISFeatureEditViewModel(it) }
    // Callers pass the FeatureLayerInfo as the first parameter; everything else comes from the
    // scope.
    factory<GISFeatureCreateViewModel> { createGISFeatureCreateViewModel(it) }
    // Callers pass parametersOf(domainItemId) or parametersOf(null): the first Long, when there is
    // one, is the record the map opens on. A new view model on every resolution.
    factory<MapViewModel> { params ->
        DesktopMapViewModel(
            globalDataRepository = get(),
            mapRepository = get(),
            locationManager = get(),
            domainItemRepository = get(),
            domainItemDataHelper = get(),
            createDomainItemHelper = get(),
            workflowRepositoryInterface = get(),
            configurableDomainItemHelperInterface = get(),
            domainItemId = params.getOrNull(),
            domainItemDialogDelegate = get(),
            creatableClassificationSheetDelegate = get(),
            actionCommand = get(),
            attachmentRepositoryInterface = get(),
            filterConfigHelper = get(),
            documentsFileDelegate = get(),
            barcodeDelegate = get(),
            fileDependenciesHelperInterface = get(),
            snackbarUtil = get(),
            analytics = get(),
            connectivityUtil = get(),
            mapEventFlow = get(),
            topAppBarStateHolder = get(),
            searchManager = get(),
        )
    }

    // Expects a String and a Boolean as parameters
    factory {
        // Parameters are forwarded unchanged; the builder requires a non-empty list, then reads
        // index 0 as the feature flag type and index 1 as the edit flag, so parametersOf("x")
        // passes the check but fails when index 1 is read.
        createModuleViewModel(it)
    }
    // A single, so every view model that resolves the helper interface shares this instance.
    single {
        // The builder ignores the parameter holder; only the first resolution constructs the
        // helper.
        createConfigurableDomainItemHelper(it)
    }
    // New project list view model per request; no parameters are read.
    factory {
        createProjectListViewModel(it)
    }


    // One action command for the container, built from workflow, global data and domain item
    // repositories plus work handler, credentials and connectivity.
    single<ExecuteDomainItemActionCommandInterface> { createExecuteDomainItemActionCommand(it) }
    // Shared by every view model that asks for this interface, including the expandable list and
    // GIS item view models.
    single<CreateDomainItemHelperInterface> { createCreateDomainItemHelper(it) }
    // Forwards the caller's eight positional values to the builder, which reads them by index.
    factory { params -> createDocumentPropertiesViewModel(params) }
    // The first parameter may be any Number; the builder converts it to Long.
    factory { params -> createDocumentSignatureStateViewModel(params) }
    // The builder requires exactly two parameters and throws otherwise.
    factory { params -> createProjectDetailsViewModel(params) }
    // Seven positional parameters, indices 0 to 6, are forwarded to the builder.
    factory { params -> createGISFeatureItemViewModel(params) }


    // Callers pass parametersOf(dataModel, identifyFeaturesHelper, expandedItemId) in that order;
    // all three slots are read by index, so each must be present.
    factory { params ->
        ExpandableListViewModel(
            expandableListDataModel = params.get<NavExpandableListDataModel>(0),
            identifyFeaturesHelper = params.get<IdentifyFeaturesHelper>(1),
            requestedExpandedItemId = params.get<Int>(2),
            createDomainItemHelper = get(),
            analytics = get()
        )
    }

    // A factory, so each consumer gets its own dialog delegate and dialog state is not shared
    // between view models.
    factory {
        DomainItemDialogDelegate()
    }

    // A factory: each requester, such as DomainItemViewModel, gets its own bottom sheet delegate.
    factory {
        BottomSheetDelegateImpl()
    }

    // Fresh per requester, like the other delegate factories here.
    factory {
        CreateFeatureDialogDelegate()
    }

    // Fresh per request; DomainItemViewModel and the GIS item view model each receive a separate
    // instance.
    factory {
        CreatableClassificationSheetDelegate()
    }

    // Unlike the other view models, this one is a single, so one instance and its state serve
    // every caller for the container's lifetime.
    single {
        LocationViewModel( get())
    }

    // Both arguments are inferred from the constructor's parameter types and resolved per request.
    factory {
        AltImageMarkupViewModel(get(),get())
    }

    // New instance per request; both dependencies resolved by inferred type.
    factory {
        ChildAttributesViewModel(get(), get())
    }

    // Three dependencies resolved by the constructor's declared types on every request.
    factory {
        CommitmentViewModel(get(), get(), get())
    }

    // Built anew for each request from one inferred dependency.
    factory {
        TaskAttributesViewModel(get())
    }

    // New checklist view model per request.
    factory { TypeViewCaseTaskChecklistViewModel(get()) }

    // Built per request, so each screen observes its own instance.
    factory {
        LocationStatusViewModel(get())
    }

    // A factory, so each consumer holds its own file delegate, while the permission controller,
    // file picker and capture manager come from the graph.
    factory {
        DocumentsFileDelegate(
            permissionsController = get(),
            filePicker = get(),
            mediaCaptureManager = get()
        )
    }

    // A single, unlike the file delegate above, so every consumer shares one barcode delegate.
    single {
        BarcodeDelegate(
            permissionsController = get(),
            barcodeScanner = get()
        )
    }

    // Callers pass parametersOf(displayItems, onUiEvent, onValueChanged) in this order.
    factory {
        // All three slots are read by index, so each must be supplied or creation fails.
        TypeViewStockItemListViewModel(
            originalDisplayItems = it.get(0),
            onUiEvent = it.get(1),
            onValueChanged = it.get(2)
        )
    }

    // New instance per request backed by the Connect repository binding.
    factory {
        ViewsListViewModel(
            welvavexConnectRepository = get()
        )
    }

    // No dependencies; each request builds a new viewer view model.
    factory {
        TC3DViewerWebViewViewModel()
    }

    // Callers pass the ModelObjectDetails as the only parameter, at index 0; the rest come from
    // the scope.
    factory {
        ModelAttributesViewModel(
            mapRepository = get(),
            globalDataRepositoryInterface = get(),
            createDomainItemHelperInterface = get(),
            domainItemDialogDelegate = get(),
            mapHelperInterface = get(),
            domainItemRepositoryInterface = get(),
            workflowRepositoryInterface = get(),
            attachmentRepositoryInterface = get(),
            attachmentSyncInterface = get(),
            objectDetails = it.get<ModelObjectDetails>(0)
        )
    }

    // it[0] and it[1] are cast to the constructor's parameter types, so callers must pass the web
    // map configs first and the selected web map state flow second.
    factory {
        WebMapsBottomSheetViewModel(
            webmapconfiglist = it[0],
            selectedWebMapUiState = it[1],
            fileDependenciesHelper = get()
        )
    }
}

/**
 * Builds a builder with no dependencies; as the body of a single it runs at most once.
 */
private fun Scope.createJavaScriptDataBuilder(params: ParametersHolder) : JavaScriptDataBuilderInterface = JavaScriptDataBuilder()
/**
 * Resolves the script manager, credentials, dialog delegate and config cache from the scope.
 */
private fun Scope.createScriptHelper(params: ParametersHolder) : ScriptHelperInterface {
    val manager = get<LazyScriptManager>()
    val csi = get<CredentialsServiceInterface>()
    val delegate = get<AlertDialogDelegate>()
    val cci = get<ConfigCacheInterface>()
    // The constructor takes the config cache before the dialog delegate, the reverse of the lookup
    // order above.
    return ScriptHelper(manager, csi, cci, delegate)
}
/**
 * A plain new delegate; the single wrapping it ensures one shared instance.
 */
private fun Scope.createAlertDialogDelegate(params: ParametersHolder) : AlertDialogDelegate = AlertDialogDelegate()

/**
 * Arguments are passed positionally in the constructor's order: login manager, credentials, sync.
 */
private fun Scope.createValidateMFACommand(params: ParametersHolder) : ValidateMFACommandInterface =
    ValidateMFACommand(get<EbLoginManagerInterface>(), get<CredentialsServiceInterface>(), get<SyncInterface>())

/**
 * Five positional dependencies; the order must match the constructor's signature.
 */
private fun Scope.createFetchWorkflowTypesToStartCommand(params: ParametersHolder) : FetchWorkflowTypesToStartCommandInterface =
    FetchWorkflowTypesToStartCommand(get<CredentialsServiceInterface>(), get<EbuilderDataRepositoryInterface>(), get<ConnectivityUtil>(), get<ConfigDataRepositoryInterface>(),
        get<ApplicationRepositoryInterface>()
    )

/**
 * Needs only the eBuilder data repository.
 */
private fun Scope.createOfflineMapDownloadCommand(params: ParametersHolder) : OfflineMapDownloadCommandInterface =
    OfflineMapDownloadCommand(get<EbuilderDataRepositoryInterface>())

/**
 * No dependencies and no parameters read.
 */
private fun Scope.createActivityTypeViewModel(params: ParametersHolder) : ActivityTypeViewModel = ActivityTypeViewModel()

/**
 * GlobalPrefUtils is a Kotlin object, so this returns the same instance on every call.
 */
private fun Scope.createPrefUtils(params: ParametersHolder) : PrefUtilsInterface {
    return GlobalPrefUtils
}

/**
 * The search manager searches through the MapRepository binding resolved here.
 */
private fun Scope.createSearchManager(params: ParametersHolder) : SearchManager {
    return SearchManager(get<MapRepository>())
}

/**
 * Wraps the map helper binding; no parameters are read.
 */
private fun Scope.createCreateFeatureHelper(params: ParametersHolder) : CreateFeatureHelper =
    CreateFeatureHelper(get<MapHelperInterface>())

/**
 * Same construction as the feature helper above, from the map helper binding.
 */
private fun Scope.createGISFeatureHelper(params: ParametersHolder) : GISFeatureHelper =
    GISFeatureHelper(get<MapHelperInterface>())

/**
 * Index 0 must hold the AttributesUiState and index 1 the FeatureItem; the remaining arguments
 * come from the scope.
 */
private fun Scope.createGISFeatureEditViewModel(params: ParametersHolder) : GISFeatureEditViewModel =
    GISFeatureEditViewModel(params.get<AttributesUiState>(0), params.get<FeatureItem>(1),
        get<UnityLocationManagerInterface>(), get<MapHelperInterface>(), get<GISFeatureHelper>()
    )

/**
 * The single parameter, FeatureLayerInfo, sits in the second constructor slot between scope
 * lookups.
 */
private fun Scope.createGISFeatureCreateViewModel(params: ParametersHolder) : GISFeatureCreateViewModel =
    GISFeatureCreateViewModel(get<MapHelperInterface>(), params.get<FeatureLayerInfo>(0), get<UnityLocationManagerInterface>(),
        get<MapRepository>(), get<GISFeatureHelper>(), get<SearchManager>())

// Builders for the module view model, the configurable domain item helper and the
// project list view model, which pull their dependencies from the Koin scope.
private fun Scope.createModuleViewModel(params: ParametersHolder): ModuleViewModel {
    // Throws IllegalArgumentException only on an empty list; a one-element list passes here and
    // fails later when index 1 is read.
    require(params.isNotEmpty())
    // Every named get() resolves by the matching constructor parameter's type, so all of them must
    // be bound.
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
 * Builds the helper from the domain item data helper, config cache, workflow repository and
 * credentials; the holder is never read.
 */
private fun Scope.createConfigurableDomainItemHelper(@Suppress("UNUSED_PARAMETER") parametersHolder: ParametersHolder):
        ConfigurableDomainItemHelperInterface {
    return ConfigurableDomainItemHelper(
        domainItemDataHelper = get(),
        configCache = get(),
        workflowRepositoryInterface = get(),
        credentials = get()
    )
}

/**
 * No parameters are read; all eleven dependencies come from the scope by inferred type.
 */
private fun Scope.createProjectListViewModel(@Suppress("UNUSED_PARAMETER") parametersHolder: ParametersHolder): ProjectListViewModel {
    return ProjectListViewModel(
        repository = get(),
        credentials = get(),
        oneMobileLoginManager = get(),
        downloadFilesAndFoldersCommand = get(),
        configCache = get(),
        analytics = get(),
        applicationRepository = get(),
        mapRepository = get(),
        fileDependenciesHelper = get(),
        connectivityUtil = get(),
        offlineMapDownloadCommand = get()
    )
}

// Private factory functions that build the domain item, document, project details and GIS feature
// view models and commands from scope lookups and parameters.
private fun Scope.createExecuteDomainItemActionCommand(params: ParametersHolder): ExecuteDomainItemActionCommandInterface {
    // Dependencies are resolved into locals, then passed positionally in the constructor's order.
    val wri = get<WorkflowRepositoryInterface>()
    val gdri = get<GlobalDataRepositoryInterface>()
    val diri = get<DomainItemRepositoryInterface>()
    val handler = get<WorkHandler>()
    val csi = get<CredentialsServiceInterface>()
    val connectivityUtil = get<ConnectivityUtil>()
    return ExecuteDomainItemActionCommand(wri, gdri, diri, handler, csi, connectivityUtil)
}

/**
 * The helper needs only the domain item repository.
 */
private fun Scope.createCreateDomainItemHelper(params: ParametersHolder): CreateDomainItemHelperInterface {
    val diri = get<DomainItemRepositoryInterface>()
    return CreateDomainItemHelper(diri)
}

/**
 * Parameters 0 to 7 go, in order, to the first eight constructor slots, typed by inference; the
 * last three come from the scope.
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
 * Reading index 0 as Number lets callers pass either an Int or a Long; parametersOf(7, state)
 * yields id 7L.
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
    // Exactly two parameters are required; any other count throws IllegalArgumentException before
    // construction.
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
 * Parameters 0 to 6 fill constructor slots three to nine, between the map and global data lookups
 * and the remaining scope dependencies.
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

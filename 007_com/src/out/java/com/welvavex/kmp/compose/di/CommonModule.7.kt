/*
 * Wires the shared dependency graph for the Compose UI through a Koin module: it pulls in the data
 * and platform core modules, then declares how each view model, command, delegate and helper is
 * built. Every constructor argument comes from get(), which Koin resolves by type only when the
 * instance is first requested, so a missing definition surfaces at runtime rather than when the
 * module is built. Definitions made with single yield one shared instance per Koin container,
 * while factory builds a fresh one on each request. Interface-typed singles expose their
 * implementation only under the interface type, so consumers must ask for the interface.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.data.PrefUtils
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.di.dataModule
import com.welvavex.kmp.compose.ui.MainViewModel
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
import com.welvavex.kmp.compose.ui.content.barcode.PlatformBarcodeDelegate
import com.welvavex.kmp.compose.ui.content.dialog.AlertDialogDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelper
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelperInterface
import com.welvavex.kmp.compose.ui.content.imagemarkup.AltImageMarkupViewModel
import com.welvavex.kmp.compose.ui.content.login.LoginViewModel
import com.welvavex.kmp.compose.ui.content.map.CreateFeatureDialogDelegate
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureHelper
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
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
import com.welvavex.kmp.scripting.PlatformScriptEngine
import com.welvavex.presenter.domainitem.CreateDomainItemHelper
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.CreateFeatureHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.dsl.module

// Common Koin module. It includes the data and platform core modules and
// registers the singletons and factories for view models, command interfaces
// and helpers.
val commonModule = module {
    // Loading this module also loads both included modules, which must supply the types the get()
    // calls below need but that this module does not declare, such as application and the
    // repositories; dataModule is called to obtain its module, while platformCoreModule is passed
    // as a value.
    includes(dataModule(), platformCoreModule)

    // One flow for the whole container; Koin keys definitions by class and erases the type
    // argument, so any request for a MutableSharedFlow receives this instance. Built with default
    // arguments, it has no replay and no extra buffer, so emit suspends until every current
    // subscriber has taken the value, and a value emitted while nobody subscribes is dropped.
    single { MutableSharedFlow<Any>() }

    // Single, so every consumer reads and writes the same holder; a factory here would give each
    // requester its own state.
    single { TopAppBarStateHolder() }

    // Factory: each request builds a separate LoginViewModel, so no state carries over between
    // requesters.
    factory { LoginViewModel(get()) }

    factory { SettingsViewModel(get()) }

    factory { AppChooserViewModel(get()) }

    // Commands are singletons bound to their interface; only LoginCommandInterface resolves, and a
    // request for LoginCommand itself finds no definition.
    single<LoginCommandInterface> { LoginCommand(get()) }

    single<SyncCompleteCommandInterface> { SyncCompleteCommand(get()) }

    single<DownloadMapDataCommandInterface> { DownloadMapDataCommand(get()) }

    single<OpenEBuilderWebsiteCommandInterface> { OpenEBuilderWebsiteCommand(get()) }

    single<AcceptAgreementsCommandInterface> { AcceptAgreementsCommand(get()) }

    single<CancelSyncCommandInterface> { CancelSyncCommand(get()) }

    factory { DomainItemViewModel(get()) }

    // A new engine per request, so engine state is not shared between requesters.
    factory { PlatformScriptEngine() }

    factory<ScriptDataProviderInterface> { ScriptDataProvider(get()) }

    // One manager for the container's lifetime, created on first request with whatever its get()
    // resolves at that moment.
    single { LazyScriptManager(get()) }

    single<JavaScriptDataBuilderInterface> { JavaScriptDataBuilder(get()) }

    single<ScriptHelperInterface> { ScriptHelper(get()) }

    single { AlertDialogDelegate() }

    single<ValidateMFACommandInterface> { ValidateMFACommand(get()) }

    single<FetchWorkflowTypesToStartCommandInterface> { FetchWorkflowTypesToStartCommand(get()) }

    single<OfflineMapDownloadCommandInterface> { OfflineMapDownloadCommand(get()) }

    factory { ActivityTypeViewModel(get()) }

    // One PrefUtils behind its interface; WebMapsBottomSheetViewModel's prefUtilsInterface
    // argument receives this same instance when that parameter is typed as the interface.
    single<PrefUtilsInterface> { PrefUtils(get()) }

    single { SearchManager(get()) }

    single { CreateFeatureHelper(get()) }

    single { GISFeatureHelper(get()) }

    factory { GISFeatureEditViewModel(get()) }

    factory { GISFeatureCreateViewModel(get()) }

    factory { ModuleViewModel(get()) }

    single<ConfigurableDomainItemHelperInterface> { ConfigurableDomainItemHelper(get()) }

    factory { ProjectListViewModel(get()) }

    // One shared command instance; TypeViewCaseTaskChecklistViewModel's argument of the same name
    // receives it if typed as this interface.
    single<ExecuteDomainItemActionCommandInterface> { ExecuteDomainItemActionCommand(get()) }

    single<CreateDomainItemHelperInterface> { CreateDomainItemHelper(get()) }

    factory { DocumentPropertiesViewModel(get()) }

    factory { DocumentSignatureStateViewModel(get()) }

    factory { ProjectDetailsViewModel(get()) }

    factory { GISFeatureItemViewModel(get()) }

    factory { ExpandableListViewModel(get()) }

    factory { DomainItemDialogDelegate(get()) }

    // Registered without an interface binding and with no get() arguments, so it can be requested
    // only by its concrete class.
    factory { BottomSheetDelegateImpl() }

    factory { CreateFeatureDialogDelegate(get()) }

    factory { CreatableClassificationSheetDelegate(get()) }

    // Unlike the other view models here, a single: every consumer shares one LocationViewModel and
    // its state for the container's lifetime.
    single { LocationViewModel(get()) }

    /**
     * AltImageMarkupViewModel
     */
    factory {
        // Named arguments tie each get() to a parameter regardless of order; each is still
        // resolved by that parameter's type, so a new constructor parameter needs its own get()
        // here or construction fails.
        AltImageMarkupViewModel(
            application = get(),
            projectModel = get(),
            domainItemTypeRepository = get(),
            domainItemAttributeRepository = get(),
            assetRepository = get(),
            fileHelper = get(),
            contentDialog = get(),
        )
    }

    /**
     * ChildAttributesViewModel
     */
    factory {
        ChildAttributesViewModel(
            application = get(),
            domainItemRepository = get(),
            domainItemTypeRepository = get(),
        )
    }

    /**
     * CommitmentViewModel
     */
    factory {
        // Takes no application argument, unlike its neighbours; both repositories resolve from the
        // included modules.
        CommitmentViewModel(
            domainItemRepository = get(),
            domainItemTaskRepository = get(),
        )
    }

    /**
    * TaskAttributesViewModel
     */
    factory {
        TaskAttributesViewModel(
            application = get(),
            assetRepository = get(),
            domainItemTypeRepository = get(),
            specPropertyRepository = get(),
            pdfTemplateBuilder = get()
        )
    }

    /**
     * TypeViewCaseTaskChecklistViewModel
     */
    factory {
        // Built anew per request, but any argument registered as a single, such as the action
        // command when typed as its interface, is the shared instance.
        TypeViewCaseTaskChecklistViewModel(
            application = get(),
            modifyDomainItemWorkflowInputsCommandInterface = get(),
            domainItemApprovalRepository = get(),
            executeDomainItemActionCommandInterface = get(),
        )
    }
    factory {
        // A fresh LocationStatusViewModel per request, unlike the singleton LocationViewModel
        // above.
        LocationStatusViewModel(
            context = get()
        )
    }
    factory {
        // Each call resolves all ten arguments; those registered as singles are shared with other
        // consumers, and those registered as factories are new for each DocumentsFileDelegate.
        DocumentsFileDelegate(
            modifyDomainItemFileCommandInterface = get(),
            deleteDomainItemFileCommandInterface = get(),
            getDomainItemFileLatestCommandInterface = get(),
            domainItemFileRepository = get(),
            fileHelper = get(),
            fileCacheRepository = get(),
            dialogDelegate = get(),
            activityProvider = get(),
            networkConnectivity = get(),
            contextProvider = get()
        )
    }

    // A single bound to BarcodeDelegate, so every consumer asking for that type shares this one
    // PlatformBarcodeDelegate.
    single<BarcodeDelegate> {
        PlatformBarcodeDelegate(
            contextProvider = get()
        )
    }

    factory {
        // Resolves attributePropertiesCompiler by type, the same type that
        // TC3DViewerWebViewViewModel and ModelAttributesViewModel also request below.
        TypeViewStockItemListViewModel(
            application = get(),
            domainItemTypeRepository = get(),
            attributePropertiesCompiler = get()
        )
    }

    factory {
        ViewsListViewModel(
            application = get(),
            domainItemRepository = get(),
        )
    }

    // Six collaborators including two dialog delegates; whether each is shared or fresh follows
    // from how its type is registered.
    factory {
        TC3DViewerWebViewViewModel(
            fileHelper = get(),
            domainItemRepository = get(),
            domainItemTaskRepository = get(),
            submitDomainItemDialogDelegate = get(),
            signDocumentDelegate = get(),
            attributePropertiesCompiler = get()
        )
    }

    // Needs only the compiler, so it is the cheapest of these factories to construct.
    factory { ModelAttributesViewModel(attributePropertiesCompiler = get())
    }

    factory {
        // Reads both settings and preferences; the preferences argument is the singleton PrefUtils
        // bound above.
        WebMapsBottomSheetViewModel(
            settingsRepository = get(),
            prefUtilsInterface = get(),
            assetRepository = get())
    }

    /**
     * MainViewModel, declared last in this module.
     */
    factory {
        // Declaration order within the module does not matter to Koin, because these get() calls
        // run only when a MainViewModel is created; what matters is that each of the ten types is
        // defined here or in the included modules by then. Each MainViewModel is new, but the
        // singles it receives, such as the shared flow and top bar holder when its parameters have
        // those types, are the same instances other consumers hold.
        MainViewModel(
            application = get(),
            navigator = get(),
            topAppBarState = get(),
            multiResponseNotificationsFlow = get(),
            alertDialogDelegate = get(),
            mobileDeviceInfoHelper = get(),
            getCoordinateOffsetsCommandInterface = get(),
            customModuleRepository = get(),
            contextProvider = get(),
            splashInterface = get()
        )
    }
}

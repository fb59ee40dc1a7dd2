/*
 * Registers how the shared Compose code builds its view models and UI delegates, so that screens
 * can ask Koin for them instead of constructing them. Most entries are factories, which build a
 * new object on every request. LocationViewModel and BarcodeDelegate are singles, so one instance
 * and its state is shared by every consumer. Three entries also need values from the caller,
 * passed through parametersOf in a fixed positional order. Every other constructor argument is
 * resolved from the rest of the Koin graph.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.kmp.compose.ui.common.LocationStatusViewModel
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
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.imagemarkup.AltImageMarkupViewModel
import com.welvavex.kmp.compose.ui.content.map.CreateFeatureDialogDelegate
import com.welvavex.kmp.compose.ui.content.module.ui.WebMapsBottomSheetViewModel
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesViewModel
import com.welvavex.kmp.compose.ui.trimbleconnect.TC3DViewerWebViewViewModel
import com.welvavex.kmp.compose.ui.trimbleconnect.ViewsListViewModel
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails

import org.koin.dsl.module

/**
 * Koin module declaring dependency injection for platform-independent utilities, services, view models, and delegates.
 *
 * Declares singletons and factories used throughout the application.
 */

val commonModule = module {

    // The caller must pass parametersOf(dataModel, identifyHelper, expandedItemId) in that order,
    // because each value is read by index and type. A missing or mismatched value makes resolution
    // fail at runtime. The helper and analytics objects come from the graph.
    factory { params ->
        ExpandableListViewModel(
            expandableListDataModel = params.get<NavExpandableListDataModel>(0),
            identifyFeaturesHelper = params.get<IdentifyFeaturesHelper>(1),
            requestedExpandedItemId = params.get<Int>(2),
            createDomainItemHelper = get(),
            analytics = get()
        )
    }

    // These four delegates take no arguments and are factories, so each injection site gets its
    // own delegate and no dialog or sheet state leaks between screens.
    factory {
        DomainItemDialogDelegate()
    }

    factory {
        BottomSheetDelegateImpl()
    }

    factory {
        CreateFeatureDialogDelegate()
    }

    factory {
        CreatableClassificationSheetDelegate()
    }

    // Because this is a single, the first resolution creates the view model and every later
    // injection receives that same object with its accumulated state.
    single {
        LocationViewModel( get())
    }

    // Unnamed get() calls are matched by the constructor's parameter types, so the argument order
    // only has to follow the constructor.
    factory {
        AltImageMarkupViewModel(get(),get())
    }

    factory {
        ChildAttributesViewModel(get(), get())
    }

    factory {
        CommitmentViewModel(get(), get(), get())
    }

    factory {
        TaskAttributesViewModel(get())
    }

    factory { TypeViewCaseTaskChecklistViewModel(get()) }

    factory {
        LocationStatusViewModel(get())
    }

    factory {
        DocumentsFileDelegate(
            permissionsController = get(),
            platformFilePicker = get(),
            mediaManager = get()
        )
    }

    // This single builds the delegate once, so its permission controller and scanner are the ones
    // resolved at first use and are shared by all callers.
    single {
        BarcodeDelegate(
            permissionsController = get(),
            barcodeScanner = get()
        )
    }

    factory {
        TypeViewStockItemListViewModel(
            stockItemListProvider = get(),
            domainValueProvider = get(),
            onBindInspectTask = get()
        )
    }

    factory {
        ViewsListViewModel(
            welvavexConnectRepositoryInterface = get()
        )
    }

    factory {
        TC3DViewerWebViewViewModel()
    }

    // The object details come from the implicit parameter holder it at index 0, so the caller must
    // supply a ModelObjectDetails.
    factory {
        ModelAttributesViewModel(
            mapRepository = get(),
            globalDataRepositoryInterface = get(),
            internalEditorActionHandler = get(),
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

    // it[0] and it[1] take their types from the constructor parameters, so the caller must pass
    // the global layers first and the included web map IDs flow second.
    factory {
        WebMapsBottomSheetViewModel(
            globalLayers = it[0],
            includedWebMapIdsStateFlow = it[1],
            fileDependenciesHelperInterface = get()
        )
    }
}

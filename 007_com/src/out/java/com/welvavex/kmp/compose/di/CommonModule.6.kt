/*
 * Builds the view models and UI delegates of the shared Koin module. Every function has the shape
 * of a Koin definition: the scope supplies registered dependencies, and the parameters holder
 * supplies values passed at injection time. Each scope.get() picks its binding by the type the
 * constructor parameter expects, so every such type must already be registered or Koin throws at
 * resolution. Reads from the parameters holder are positional, so callers must pass values in the
 * indexed order. The functions share no state, and several ignore both arguments and just call a
 * no-argument constructor.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.data.repository.location.LocationRepositoryInterface
import com.welvavex.kmp.compose.ui.MainViewModel
import com.welvavex.kmp.compose.ui.common.LocationStatusViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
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
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Private factory and single builders of the common Koin module that create view models and
// delegates, each resolving its dependencies from the Koin scope and the supplied parameters.

private fun createExpandableListViewModel(
    scope: Scope,
    params: ParametersHolder
): ExpandableListViewModel = ExpandableListViewModel(
        expandableListDataModel = params[0],
        expandableListIdentifyFeaturesHelper = params[1],
        itemNumberInList = params.get<Int>(2),
        cdihi = scope.get(),
        analyticsInterface = scope.get()
    )

/**
 * Ignores both the scope and the parameters, and each call yields a new instance, so whether
 * callers share one depends only on how the module registers this builder.
 */
private fun createDomainItemDialogDelegate(
    scope: Scope,
    it: ParametersHolder
): DomainItemDialogDelegate = DomainItemDialogDelegate()

private fun createBottomSheetDelegateImpl(
    scope: Scope,
    it: ParametersHolder
): BottomSheetDelegateImpl = BottomSheetDelegateImpl()

/**
 * Like the other no-argument delegate builders, this cannot fail on missing bindings or parameters
 * because it resolves nothing.
 */
private fun createCreateFeatureDialogDelegate(
    scope: Scope,
    it: ParametersHolder
): CreateFeatureDialogDelegate = CreateFeatureDialogDelegate()

private fun createCreatableClassificationSheetDelegate(
    scope: Scope,
    it: ParametersHolder
): CreatableClassificationSheetDelegate = CreatableClassificationSheetDelegate()

/**
 * The single dependency is resolved by the declared type of locationInterface; nothing is read
 * from the parameters.
 */
private fun createLocationViewModel(
    scope: Scope,
    it: ParametersHolder
): LocationViewModel = LocationViewModel(
    locationInterface = scope.get()
)

private fun createAltImageMarkupViewModel(
    scope: Scope,
    it: ParametersHolder
): AltImageMarkupViewModel = AltImageMarkupViewModel(
    fileDependenciesHelperInterface = scope.get(),
    workHandler = scope.get()
)

/**
 * Both config cache and script helper come from the scope, so this view model needs no
 * injection-time parameters.
 */
private fun createChildAttributesViewModel(
    scope: Scope,
    it: ParametersHolder
): ChildAttributesViewModel = ChildAttributesViewModel(
    configCacheInterface = scope.get(),
    scriptHelperInterface = scope.get()
)

/**
 * The config cache type is also resolved by the checklist and task builders, so all of them
 * receive whatever single or factory binding that type has.
 */
private fun createCommitmentViewModel(
    scope: Scope,
    it: ParametersHolder
): CommitmentViewModel = CommitmentViewModel(
    configCacheInterface = scope.get(),
    commitmentRepository = scope.get(),
    analyticsInterface = scope.get()
)

private fun createTaskAttributesViewModel(
    scope: Scope,
    it: ParametersHolder
): TaskAttributesViewModel = TaskAttributesViewModel(
    configCacheInterface = scope.get()
)

private fun createTypeViewCaseTaskChecklistViewModel(
    scope: Scope,
    it: ParametersHolder
): TypeViewCaseTaskChecklistViewModel = TypeViewCaseTaskChecklistViewModel(
    configCacheInterface = scope.get()
)

/**
 * The explicit type argument makes Koin look up the binding for the interface itself, so an
 * implementation must be bound to LocationRepositoryInterface and not only to its concrete class.
 */
private fun createLocationStatusViewModel(
    scope: Scope,
    it: ParametersHolder
): LocationStatusViewModel =
    LocationStatusViewModel(
        locationRepositoryInterface = scope.get<LocationRepositoryInterface>()
    )

//DELEGATES
private fun createDocumentsFileDelegate(
    scope: Scope,
    it: ParametersHolder
): DocumentsFileDelegate = DocumentsFileDelegate(
    permissionsController = scope.get(),
    filePicker = scope.get(),
    mediaCaptureManager = scope.get(),
)

/**
 * Resolves the same permissions controller type as the documents delegate above, so both share the
 * binding registered for that type.
 */
private fun createBarcodeDelegate(
    scope: Scope,
    it: ParametersHolder
): BarcodeDelegate = BarcodeDelegate(
    permissionsController = scope.get(),
    barcodeScanner = scope.get()
)

/**
 * All three constructor arguments are looked up by type in the scope rather than passed as
 * parameters.
 */
private fun createTypeViewStockItemListViewModel(
    scope: Scope,
    it: ParametersHolder
): TypeViewStockItemListViewModel = TypeViewStockItemListViewModel(
    onApplyFilter = scope.get(),
    onClearFilter = scope.get(),
    getClassificationCode = scope.get()
)

private fun createViewsListViewModel(
    scope: Scope,
    it: ParametersHolder
): ViewsListViewModel = ViewsListViewModel(
    welvavexConnectRepositoryInterface = scope.get(),
)

private fun createTC3DViewerWebViewViewModel(
    scope: Scope,
    it: ParametersHolder
): TC3DViewerWebViewViewModel = TC3DViewerWebViewViewModel()

/**
 * Only modelObjectDetails comes from the parameters, at index 0; the classification sheet and
 * domain item dialog delegates are resolved from the scope like everything else, so their types
 * must have bindings of their own.
 */
private fun createModelAttributesViewModel(
    scope: Scope,
    params: ParametersHolder
): ModelAttributesViewModel = ModelAttributesViewModel(
    mapRepository = scope.get(),
    globalDataRepositoryInterface = scope.get(),
    modelObjectDetails = params[0],
    creatableClassificationSheetDelegate = scope.get(),
    cdihi = scope.get(),
    domainItemDialogDelegate = scope.get(),
    mhi = scope.get(),
    diri = scope.get(),
    wri = scope.get(),
    ari = scope.get(),
    asi = scope.get(),
)

/**
 * Two positional values are required. Index 0 is the feature pair list and index 1 is the sheet
 * title state. Passing only one makes the lookup at index 1 throw, and swapping them fails the
 * type cast.
 */
private fun createWebMapsBottomSheetViewModel(
    scope: Scope,
    params: ParametersHolder
): WebMapsBottomSheetViewModel = WebMapsBottomSheetViewModel(
    featurePairList = params[0],
    webMapSheetTitleState = params[1],
    fileDependenciesHelperInterface = scope.get()
)

/**
 * Reads no parameters; the settings manager is the only dependency taken from the scope.
 */
private fun createMainViewModel(
    scope: Scope,
    it: ParametersHolder
): MainViewModel = MainViewModel(
    settingsManagerInterface = scope.get()
)

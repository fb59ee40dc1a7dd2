/*
 * Builds a Koin module that wires the compose-layer helpers, commands and map view models to their
 * dependencies. Most entries are single definitions: each is created lazily on first request and
 * then reused by every later lookup in the same container. The three view models are factories, so
 * each request builds a new instance. Each get call resolves from whatever modules are loaded with
 * this one, so every requested type must be registered there, or resolution fails when the
 * definition is first built. The map view models take their item id and layer info from parameters
 * passed by the caller.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.data.GlobalPrefUtils
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.ConfigDataRepositoryInterface
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommand
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommand
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommandInterface
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommand
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommandInterface
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.dialog.AlertDialogDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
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
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.wachs.ExternalProcessManager
import org.koin.dsl.module

/**
 * Internal, so only code in this Kotlin module can load it into a Koin container.
 */
internal val commonModule = module {

  /**
   * Creates an instance of [JavaScriptDataBuilderInterface].
   */
  single<JavaScriptDataBuilderInterface> {
    JavaScriptDataBuilder()
  }

  /**
   * Creates an instance of [ScriptHelperInterface].
   */
  single<ScriptHelperInterface> {
    // Because AlertDialogDelegate below is a single, ScriptHelper receives the same dialog
    // delegate instance as any other consumer. Declaration order inside the module does not
    // matter, because resolution happens lazily.
    ScriptHelper(
      lsm = get<LazyScriptManager>(),
      csi = get<CredentialsServiceInterface>(),
      dialogDelegate = get<AlertDialogDelegate>(),
      cci = get<ConfigCacheInterface>(),
      processManager = get<ExternalProcessManager>(),
    )
  }

  single {
    AlertDialogDelegate()
  }

  single<ValidateMFACommandInterface> {
    ValidateMFACommand(
      elmi = get<EbLoginManagerInterface>(),
      csi = get<CredentialsServiceInterface>(),
      si = get<SyncInterface>(),
    )
  }

  /**
   * Creates an instance of [FetchWorkflowTypesToStartCommandInterface].
   */
  single<FetchWorkflowTypesToStartCommandInterface> {
    FetchWorkflowTypesToStartCommand(
      csi = get<CredentialsServiceInterface>(),
      edri = get<EbuilderDataRepositoryInterface>(),
      connectivityUtil = get<ConnectivityUtil>(),
      cdri = get<ConfigDataRepositoryInterface>(),
      ari = get<ApplicationRepositoryInterface>(),
    )
  }

  single<OfflineMapDownloadCommandInterface> {
    OfflineMapDownloadCommand(ebuilderDataRepositoryInterface = get<EbuilderDataRepositoryInterface>())
  }

  // The factory gives each caller its own ActivityTypeViewModel instead of a shared one.
  factory {
    ActivityTypeViewModel()
  }

  single<PrefUtilsInterface> {
    // GlobalPrefUtils is referenced rather than constructed, so every PrefUtilsInterface lookup
    // returns that one object.
    GlobalPrefUtils
  }

  single {
    // This single SearchManager is shared, including with every GISFeatureCreateViewModel built
    // below.
    SearchManager(
      repository = get<MapRepository>(),
    )
  }

  single {
    CreateFeatureHelper(mapHelperInterface = get<MapHelperInterface>())
  }

  single {
    // One GISFeatureHelper is shared by both feature view models, so any state it holds is common
    // to every edit and create instance.
    GISFeatureHelper(
      mhi = get<MapHelperInterface>(),
      repository = get<MapRepository>(),
      fdhi = get<FileDependenciesHelperInterface>(),
      ari = get<AttachmentRepositoryInterface>(),
      asi = get<AttachmentSyncInterface>(),
      fari = get<FeatureAttachmentRepositoryInterface>(),
      domainItemDialogDelegate = get<DomainItemDialogDelegate>(),
    )
  }

  // Parameters are read by position: the caller must pass the item id String at index 0 and the
  // FeatureLayerInfo at index 1, as in parametersOf(id, layerInfo). A swapped order or wrong type
  // fails when the view model is resolved.
  factory { params ->
    GISFeatureEditViewModel(
      mapHelperInterface = get<MapHelperInterface>(),
      repository = get<MapRepository>(),
      itemId = params.get<String>(0),
      featureLayerInfo = params.get<FeatureLayerInfo>(1),
      ulmi = get<UnityLocationManagerInterface>(),
      helper = get<GISFeatureHelper>(),
      documentsFileDelegate = get<DocumentsFileDelegate>(),
      fdhi = get<FileDependenciesHelperInterface>(),
    )
  }

  // Unlike the edit view model, this one reads a single parameter, the FeatureLayerInfo at index
  // 0. Callers must not pass an item id first.
  factory { params ->
    GISFeatureCreateViewModel(
      mapHelperInterface = get<MapHelperInterface>(),
      featureLayerInfo = params.get<FeatureLayerInfo>(0),
      ulmi = get<UnityLocationManagerInterface>(),
      repository = get<MapRepository>(),
      helper = get<GISFeatureHelper>(),
      searchManager = get<SearchManager>(),
      documentsFileDelegate = get<DocumentsFileDelegate>(),
      fileDepInterface = get<FileDependenciesHelperInterface>(),
    )
  }
}

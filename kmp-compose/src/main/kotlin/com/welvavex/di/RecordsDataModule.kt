/*
 * Binds the record, workflow, attachment, document, app and device-wide data repositories as
 * singletons. Values that change with sign-in, such as the backend type, the e-Builder api, the
 * sync service and the user id, are passed as lambdas that read the current session or Koin each
 * time they are called. A missing optional service then gives null instead of failing when the
 * repository is made. The session object and file storage, by contrast, are fetched once, when a
 * repository is first made.
 */
package com.welvavex.di

import com.welvavex.data.repository.AuthCredentialsManager
import com.welvavex.data.repository.AuthCredentialsManagerInterface
import com.welvavex.data.repository.CommitmentRepository
import com.welvavex.data.repository.CommitmentRepositoryInterface
import com.welvavex.data.repository.ConfigDataRepository
import com.welvavex.data.repository.ConfigDataRepositoryInterface
import com.welvavex.data.repository.ConnectDataRepository
import com.welvavex.data.repository.ConnectDataRepositoryInterface
import com.welvavex.data.repository.GlobalDataRepository
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppChooserRepository
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.application.ApplicationRepository
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepository
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepository
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.documents.DocumentsRepository
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelper
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepository
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelper
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueriesRepositoryInterface
import com.welvavex.data.repository.domainitem.SavedQueriesRepository
import com.welvavex.data.repository.location.LocationRepository
import com.welvavex.data.repository.location.LocationRepositoryInterface
import com.welvavex.data.repository.weather.WeatherRepository
import com.welvavex.data.repository.weather.WeatherRepositoryInterface
import com.welvavex.data.repository.workflow.WorkflowRepository
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.repository.workflow.signature.EbuilderSignatureLinkSource
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelper
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.login.BackendSession
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.wachs.ExternalProcessManager
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * The records module: records and their forms, saved queries and filters, attachments, workflow
 * actions, apps and projects, documents, weather, and the device-wide data. Each repository reads
 * the signed-in user's databases from the session scope when it is used.
 */
val recordsDataModule = module {
    // The first lambda resolves its value from Koin by the parameter's type on each call; settings
    // use getOrNull, so they are null while no settings manager is bound.
    single<GlobalDataRepositoryInterface> {
        GlobalDataRepository({ get() }, { getKoin().getOrNull<SettingsManagerInterface>() })
    }
    single<DomainItemRepositoryInterface> {
        // The session is fetched once, but session.ebuilder is read inside the lambda, so
        // signature links use whatever e-Builder api the session holds at that moment, or none.
        val session = get<BackendSession>()
        DomainItemRepository(
            backendType = { get<GlobalDataRepositoryInterface>().getBackendType() },
            signatureLinks = EbuilderSignatureLinkSource({ session.ebuilder }, get()),
        )
    }
    single<DomainItemDataHelperInterface> { DomainItemDataHelper() }
    single<FilterConfigHelperInterface> { FilterConfigHelper() }
    // One instance answers requests for SavedQueriesRepository, QueriesRepository and
    // QueriesRepositoryInterface alike, so all three share its state.
    single { SavedQueriesRepository() } binds arrayOf(QueriesRepository::class, QueriesRepositoryInterface::class)
    // Like records, attachments read the backend type on each use through the global data
    // repository.
    single<AttachmentRepositoryInterface> {
        AttachmentRepository(
            dependencyHelper = get(),
            backendType = { get<GlobalDataRepositoryInterface>().getBackendType() },
        )
    }
    single<FeatureAttachmentRepositoryInterface> {
        FeatureAttachmentRepository(dependencyHelper = get())
    }
    // The attachments argument is resolved from the bindings by its parameter type when the
    // workflow repository is made.
    single<WorkflowRepositoryInterface> { WorkflowRepository(attachments = get()) }
    single<CreateDomainItemHelperInterface> { CreateDomainItemHelper(get()) }
    single<AppChooserRepositoryInterface> { AppChooserRepository() }
    single<ApplicationRepositoryInterface> {
        // Both lambdas use getOrNull: with no sync service bound sync gives null, and with no
        // credentials service userId gives null.
        ApplicationRepository(sync = { getKoin().getOrNull<SyncInterface>() }, userId = { getKoin().getOrNull<CredentialsServiceInterface>()?.userId })
    }
    single<DocumentsRepositoryInterface> {
        val session = get<BackendSession>()
        DocumentsRepository(
            api = { session.ebuilder ?: session.organisation?.let { session.ebuilderApi(it) } },
            credentials = get(),
            fileStorage = get<FileDependenciesHelperInterface>().getFileStorage(),
        )
    }
    single<WeatherRepositoryInterface> { WeatherRepository() }
    single<LocationRepositoryInterface> { LocationRepository(get()) }
    single<AuthCredentialsManagerInterface> { AuthCredentialsManager(get()) }
    single<ConfigDataRepositoryInterface> { ConfigDataRepository() }
    // The settings manager is looked up with getOrNull on each call, so it is null while none is
    // bound.
    single<ConnectDataRepositoryInterface> { ConnectDataRepository({ getKoin().getOrNull<SettingsManagerInterface>() }) }
    single<CommitmentRepositoryInterface> { CommitmentRepository() }
    // A single instance, so every class that asks for the process manager shares it.
    single { ExternalProcessManager() }
}

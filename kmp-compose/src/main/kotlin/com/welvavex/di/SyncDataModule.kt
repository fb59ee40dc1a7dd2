/*
 * Registers the backend session, the sync manager, the four login managers, attachment sync, two
 * operation runners and the eBuilder data repository. All but OrganisationManager are singles:
 * each is built on first lookup and then shared.
 */
package com.welvavex.di

import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.PreferenceType
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.OperationRunner
import com.welvavex.data.sync.common.AttachmentSync
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncManager
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.ebuildersync.BcfTopicCreator
import com.welvavex.data.sync.ebuildersync.EBuilderMapRepositoryInterface
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepository
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.data.sync.ebuildersync.FileUploadRunner
import com.welvavex.data.sync.ebuildersync.SubmitInstanceRunner
import com.welvavex.presenter.login.BackendSession
import com.welvavex.presenter.login.CwLoginManager
import com.welvavex.presenter.login.CwLoginManagerInterface
import com.welvavex.presenter.login.EbLoginManager
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.OneMobileLoginManagerImpl
import com.welvavex.presenter.login.OrganisationManager
import com.welvavex.presenter.login.UnityLoginManager
import com.welvavex.presenter.login.UnityLoginManagerInterface
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/** Sign-in, organisation look-up and sync (data-sync's part of [dataModule]). */
val syncDataModule = module {
    // BackendSession receives the Koin container itself, plus one resolved dependency.
    single { BackendSession(getKoin(), get()) }
    // One instance answers for SyncManager, SyncInterface and SyncState; its preferences argument
    // is the binding qualified as GLOBAL, not the unqualified PrefUtilsInterface.
    single { SyncManager(get(), get(), get<PrefUtilsInterface>(named(PreferenceType.GLOBAL)), get()) } binds arrayOf(SyncInterface::class, SyncState::class)
    single<EbLoginManagerInterface> { EbLoginManager(get(), get()) }
    single<CwLoginManagerInterface> { CwLoginManager(get(), get()) }
    single<UnityLoginManagerInterface> { UnityLoginManager(get(), get(), get()) }
    single<OneMobileLoginManager> { OneMobileLoginManagerImpl(get(), get(), get(), get()) }
    factory { OrganisationManager() }
    // The trailing lambda resolves its dependency from Koin each time AttachmentSync invokes it,
    // not when the single is built.
    single<AttachmentSyncInterface> { AttachmentSync(get()) { get() } }
    // Both runners are bound as OperationRunner, so getAll<OperationRunner>() yields both; this
    // one's repository lambda also resolves lazily.
    single { SubmitInstanceRunner(get(), get()) { get<DomainItemRepositoryInterface>() } } bind OperationRunner::class
    single { FileUploadRunner(get(), get()) } bind OperationRunner::class
    // With no BcfTopicCreator defined, getOrNull passes null and the repository is still built;
    // one instance serves both interfaces.
    single { EbuilderDataRepository(get(), get(), getOrNull<BcfTopicCreator>()) } binds arrayOf(
        EbuilderDataRepositoryInterface::class,
        EBuilderMapRepositoryInterface::class,
    )
}

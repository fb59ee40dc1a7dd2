package org.koin.ksp.generated

import com.almefen.flow.core.data.releasenotes.ReleaseNotesDataModule
import com.almefen.flow.core.domain.releasenotes.repository.ReleaseNotesRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the Koin KSP output (this build runs no KSP).
 */
public val com_almefen_flow_core_data_releasenotes_ReleaseNotesDataModule: Module get() = module {
  val moduleInstance = ReleaseNotesDataModule()
  factory<ReleaseNotesRepository> { moduleInstance.releaseNotesRepository(get<SupabaseClient>()) }.bind(ReleaseNotesRepository::class)
}

public val ReleaseNotesDataModule.module: Module get() = com_almefen_flow_core_data_releasenotes_ReleaseNotesDataModule

/*
 * Registers the personalization repository with Koin. The module calls one
 * PersonalizationDataModule instance's factory function for each request, passing the AppDatabase
 * and Json that other modules must supply.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.personalization.PersonalizationDataModule
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import kotlinx.serialization.json.Json
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Written by hand in the shape of the Koin KSP output (this build runs no KSP).
 */
public val com_almefen_flow_core_data_personalization_PersonalizationDataModule: Module get() = module {
  // The property is a getter, so each read of it builds a new Module and a new
  // PersonalizationDataModule here.
  val moduleInstance = PersonalizationDataModule()
  // This is a factory, so every get returns a fresh repository. Resolution fails at that moment if
  // no AppDatabase or Json binding is loaded.
  factory<PersonalizationRepository> { moduleInstance.personalizationRepository(get<AppDatabase>(), get<Json>()) }.bind(PersonalizationRepository::class)
}

public val PersonalizationDataModule.module: Module get() = com_almefen_flow_core_data_personalization_PersonalizationDataModule

/*
 * Registers the dictionary and release notes use cases with Koin by calling their constructors
 * directly, with no module object in between. Each definition is a factory whose type is inferred
 * from the constructor. Each get() takes its type from the constructor parameter it fills, so
 * every lookup builds a new use case from freshly resolved dependencies. This Module has no
 * extension accessor, and its getter rebuilds it on each read.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.dictionary.usecases.AddDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.DeleteDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryEntriesUseCase
import com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryReplacementsUseCase
import com.almefen.flow.core.domain.dictionary.usecases.GetEnabledDictionaryTermsUseCase
import com.almefen.flow.core.domain.dictionary.usecases.SyncDictionaryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.ToggleDictionaryEntryUseCase
import com.almefen.flow.core.domain.dictionary.usecases.UpdateDictionaryEntryUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.GetCurrentReleaseNotesUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.HasAvailableCurrentReleaseNotesUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.HasSeenReleaseNotesUseCase
import com.almefen.flow.core.domain.releasenotes.usecase.MarkReleaseNotesSeenUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Written by hand in the shape of the Koin KSP output (this build runs no KSP): the classes
 * annotated with @Factory that the metadata in this package puts in DomainModule (module tag lowlkp).
 * The DomainModule definitions include this module.
 */
public val com_almefen_flow_core_domain_di_DomainModule_components: Module get() = module {
	// A constructor change in any of these classes needs a matching change in the get() calls
	// here, since nothing is derived from the class automatically.
	factory { AddDictionaryEntryUseCase(get(), get()) } bind(AddDictionaryEntryUseCase::class)
	factory { UpdateDictionaryEntryUseCase(get()) } bind(UpdateDictionaryEntryUseCase::class)
	factory { ToggleDictionaryEntryUseCase(get()) } bind(ToggleDictionaryEntryUseCase::class)
	factory { DeleteDictionaryEntryUseCase(get()) } bind(DeleteDictionaryEntryUseCase::class)
	factory { GetDictionaryEntriesUseCase(get(), get()) } bind(GetDictionaryEntriesUseCase::class)
	factory { GetEnabledDictionaryTermsUseCase(get(), get()) } bind(GetEnabledDictionaryTermsUseCase::class)
	factory { GetDictionaryReplacementsUseCase(get(), get()) } bind(GetDictionaryReplacementsUseCase::class)
	// This is the only definition here also bound to Synchronizable, so getAll<Synchronizable>()
	// includes a new SyncDictionaryUseCase.
	factory { SyncDictionaryUseCase(get(), get()) } binds(arrayOf(SyncDictionaryUseCase::class, Synchronizable::class))
	factory { GetCurrentReleaseNotesUseCase(get(), get(), get()) } bind(GetCurrentReleaseNotesUseCase::class)
	factory { HasAvailableCurrentReleaseNotesUseCase(get(), get()) } bind(HasAvailableCurrentReleaseNotesUseCase::class)
	factory { HasSeenReleaseNotesUseCase(get(), get()) } bind(HasSeenReleaseNotesUseCase::class)
	factory { MarkReleaseNotesSeenUseCase(get(), get()) } bind(MarkReleaseNotesSeenUseCase::class)
}

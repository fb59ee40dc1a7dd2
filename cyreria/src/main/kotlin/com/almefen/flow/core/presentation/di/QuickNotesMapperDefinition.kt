/*
 * Builds a QuickNotesMapper for Koin; the mapper takes no dependencies, so neither the scope nor
 * the parameters are read.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.presentation.features.notes.list.QuickNotesMapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class QuickNotesMapperDefinition : Function2<Scope, ParametersHolder, QuickNotesMapper> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): QuickNotesMapper = QuickNotesMapper()
}

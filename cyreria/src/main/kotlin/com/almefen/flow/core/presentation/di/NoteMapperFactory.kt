/*
 * Gives Koin a NoteMapper built without arguments. Neither scope nor parametersHolder is read, and
 * each call creates a new mapper.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.presentation.features.notes.detail.NoteMapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NoteMapperFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): Any = NoteMapper()
}

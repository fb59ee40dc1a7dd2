/*
 * Gives Koin a NotesMapper that needs no dependencies, so neither the Scope nor the
 * ParametersHolder is read.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.presentation.features.notes.list.NotesMapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NotesMapperFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): Any = NotesMapper()
}

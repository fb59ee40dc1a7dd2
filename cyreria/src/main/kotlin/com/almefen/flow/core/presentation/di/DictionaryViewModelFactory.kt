package com.almefen.flow.core.presentation.di

import androidx.lifecycle.ViewModel
import com.almefen.flow.core.presentation.features.dictionary.DictionaryViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DictionaryViewModel takes the dictionary use cases from the scope; parameters are ignored.
 */
val DictionaryViewModelFactory: Function2<Scope, ParametersHolder, ViewModel> = { scope, _ ->
    DictionaryViewModel(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
}

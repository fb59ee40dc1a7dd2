/*
 * Root Koin module that combines the domain and data modules with components found by scanning the
 * presentation package.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.data.di.DataModule
import com.almefen.flow.core.domain.di.DomainModule
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module(includes = [DomainModule::class, DataModule::class])
@ComponentScan("com.almefen.flow.core.presentation")
class AppModule

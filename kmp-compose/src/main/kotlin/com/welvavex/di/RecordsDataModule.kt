package com.welvavex.di

import org.koin.dsl.module

val recordsDataModule = module { }

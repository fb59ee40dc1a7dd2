/*
 * Records the updateInstaller definition as bound to UpdateInstaller in the h5gel6
 * PlatformDataModule. It needs a CoroutineContextProvider, supplied under the parameter name
 * coroutineContextProvider.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * Defined from `com.almefen.flow.core.data.di.updateInstaller`
 *
 * Platform-specific declaration for update installer
 */
@MetaDefinition(
    value = "com.almefen.flow.core.data.di.updateInstaller",
    moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule",
    dependencies = ["coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"],
    binds = ["com.almefen.flow.core.domain.update.UpdateInstaller"],
)
public class _KSP_ComCyreRiaCoreDataDiUpdateInstaller

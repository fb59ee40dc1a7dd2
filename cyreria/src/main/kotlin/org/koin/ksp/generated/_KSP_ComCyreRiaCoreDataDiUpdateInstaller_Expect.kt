/*
 * Tells Koin that the update installer in the expect platform module needs a coroutine context
 * provider and is exposed as UpdateInstaller.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(moduleTagId = "h5gel6:ComCyreRiaCoreDataDiPlatformDataModule_Expect", value = "com.almefen.flow.core.data.di.updateInstaller", dependencies = ["coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"], binds = ["com.almefen.flow.core.domain.update.UpdateInstaller"])
public class _KSP_ComCyreRiaCoreDataDiUpdateInstaller_Expect

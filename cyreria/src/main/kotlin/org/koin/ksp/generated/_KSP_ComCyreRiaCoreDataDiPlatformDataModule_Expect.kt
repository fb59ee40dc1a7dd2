/*
 * Marks the expect platform data module, sharing its id with the actual marker.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

@MetaModule(id = "h5gel6", value = "com.almefen.flow.core.data.di.PlatformDataModule")
public class _KSP_ComCyreRiaCoreDataDiPlatformDataModule_Expect

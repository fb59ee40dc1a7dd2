/*
 * Empty marker class whose annotation records AppModule's id and the two modules it includes,
 * domain and data.
 */
package org.koin.ksp.generated

@Suppress("RemoveRedundantQualifierName")
@org.koin.meta.annotations.MetaModule(
		value = "com.almefen.flow.di.AppModule",
		id = "8sv517",
		includes = ["com.almefen.flow.core.domain.di.DomainModule" ,"com.almefen.flow.core.data.di.DataModule" ],
)
public class _KSP_ComCyreRiaDiAppModule

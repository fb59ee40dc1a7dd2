/*
 * Empty marker class annotated with the same DefaultErrorReporter metadata as the Unit property:
 * its module tag and its two bound interfaces.
 */
package org.koin.ksp.generated

@Suppress("RemoveRedundantQualifierName")
@org.koin.meta.annotations.MetaDefinition(
		value = "com.almefen.flow.ui.errors.DefaultErrorReporter",
		moduleTagId = "8sv517:ComCyreRiaDiAppModule",
		binds = ["com.almefen.flow.ui.errors.ErrorReporter","com.almefen.flow.core.domain.logging.Loggeable" ],
)
public class _KSP_ComCyreRiaUiErrorsDefaultErrorReporter

/*
 * Empty marker class recording that ErrorHandlingFactory belongs to AppModule's tagged module and
 * takes its reporter parameter as an ErrorReporter.
 */
package org.koin.ksp.generated

@Suppress("RemoveRedundantQualifierName")
@org.koin.meta.annotations.MetaDefinition(
		value = "com.almefen.flow.ui.errors.ErrorHandlingFactory",
		moduleTagId = "8sv517:ComCyreRiaDiAppModule",
		dependencies = ["reporter:com.almefen.flow.ui.errors.ErrorReporter" ],
)
public class _KSP_ComCyreRiaUiErrorsErrorHandlingFactory

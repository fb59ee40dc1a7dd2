/*
 * Carries Koin metadata marking DefaultErrorReporter as a definition bound to ErrorReporter and
 * Loggeable.
 */
package org.koin.ksp.generated

@Suppress("RemoveRedundantQualifierName")
@org.koin.meta.annotations.MetaDefinition(
		value = "com.almefen.flow.ui.errors.DefaultErrorReporter",
		moduleTagId = "8sv517:ComCyreRiaDiAppModule",
		binds = ["com.almefen.flow.ui.errors.ErrorReporter","com.almefen.flow.core.domain.logging.Loggeable" ],
)
/**
 * Returns only Unit; the annotation above carries the information.
 */
public val _KSP_ComCyreRiaUiErrorsErrorReporter: Unit get() = Unit

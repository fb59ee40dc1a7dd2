/*
 * Marks the analytics domain module by value and id, with no included modules.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaModule

@MetaModule(value = "com.almefen.flow.core.domain.analytics.di.AnalyticsDomainModule", id = "b4rbg9")
public class _KSP_ComCyreRiaCoreDomainAnalyticsDiAnalyticsDomainModule

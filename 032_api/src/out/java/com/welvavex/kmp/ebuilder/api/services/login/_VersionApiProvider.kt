/*
 * Exposes VersionApi through Ktorfit's ClassProvider, and each create call builds a new
 * _VersionApiImpl on the given Ktorfit.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _VersionApiProvider : ClassProvider<VersionApi> {
  override fun create(_ktorfit: Ktorfit): VersionApi = _VersionApiImpl(_ktorfit)
}

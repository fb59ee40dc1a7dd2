/*
 * Implements Ktorfit's ClassProvider, so the library can obtain a ProjectsApi by calling create
 * with an instance.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _ProjectsApiProvider : ClassProvider<ProjectsApi> {
  public override fun create(_ktorfit: Ktorfit): ProjectsApi = _ProjectsApiImpl(_ktorfit)
}

/*
 * Lets Ktorfit build a RelatesApi through ClassProvider, handing the given instance to a new
 * implementation.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _RelatesApiProvider : ClassProvider<RelatesApi> {
  public override fun create(_ktorfit: Ktorfit): RelatesApi = _RelatesApiImpl(_ktorfit)
}

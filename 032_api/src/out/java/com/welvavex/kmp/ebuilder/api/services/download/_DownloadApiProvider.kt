/*
 * Lets Ktorfit obtain a DownloadApi for a given instance by constructing _DownloadApiImpl with it.
 */
package com.welvavex.kmp.ebuilder.api.services.download

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _DownloadApiProvider : ClassProvider<DownloadApi> {
  public override fun create(_ktorfit: Ktorfit): DownloadApi = _DownloadApiImpl(_ktorfit)
}

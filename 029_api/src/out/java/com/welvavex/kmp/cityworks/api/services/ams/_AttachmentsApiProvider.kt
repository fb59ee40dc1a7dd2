/*
 * Lets Ktorfit's class-provider lookup build an _AttachmentsApiImpl for AttachmentsApi from a
 * given Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _AttachmentsApiProvider : ClassProvider<AttachmentsApi> {
  override fun create(_ktorfit: Ktorfit): AttachmentsApi = _AttachmentsApiImpl(_ktorfit)
}

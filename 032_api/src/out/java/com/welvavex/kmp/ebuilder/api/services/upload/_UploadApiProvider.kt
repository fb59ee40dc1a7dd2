/*
 * Lets Ktorfit obtain an UploadApi through ClassProvider; each create call returns a new
 * _UploadApiImpl.
 */
package com.welvavex.kmp.ebuilder.api.services.upload

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _UploadApiProvider : ClassProvider<UploadApi> {
    public override fun create(_ktorfit: Ktorfit): UploadApi {
        return _UploadApiImpl(
                _ktorfit = _ktorfit,
        )
    }
}

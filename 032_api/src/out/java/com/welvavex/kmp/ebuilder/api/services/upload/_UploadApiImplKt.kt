package com.welvavex.kmp.ebuilder.api.services.upload

import de.jensklingenberg.ktorfit.Ktorfit

/**
 * @return [UploadApi]The implementation  of the api interface [UploadApi].
 */
public fun Ktorfit.createUploadApi(): UploadApi {
    // Every call builds a new implementation bound to this Ktorfit instance.
    return _UploadApiImpl(
            _ktorfit = this,
        )
}

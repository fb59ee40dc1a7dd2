/*
 * Extension that wraps this Ktorfit instance in a _DownloadApiImpl exposed as DownloadApi.
 */
package com.welvavex.kmp.ebuilder.api.services.download

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createDownloadApi(): DownloadApi = _DownloadApiImpl(this)

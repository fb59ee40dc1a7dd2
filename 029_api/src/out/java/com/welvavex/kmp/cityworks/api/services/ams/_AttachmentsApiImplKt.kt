package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit

/** Creates the implementation of [AttachmentsApi] */
public fun Ktorfit.createAttachmentsApi(): AttachmentsApi = _AttachmentsApiImpl(this)

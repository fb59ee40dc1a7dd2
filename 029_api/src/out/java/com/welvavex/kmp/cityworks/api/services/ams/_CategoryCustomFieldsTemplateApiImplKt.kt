package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit

/** Creates the implementation of [CategoryCustomFieldsTemplateApi] */
public fun Ktorfit.createCategoryCustomFieldsTemplateApi(): CategoryCustomFieldsTemplateApi =
    _CategoryCustomFieldsTemplateApiImpl(this)

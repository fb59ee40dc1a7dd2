/*
 * Extension building an InspectionApi from this Ktorfit instance via _InspectionApiImpl.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit

internal fun Ktorfit.createInspectionApi(): InspectionApi = _InspectionApiImpl(this)

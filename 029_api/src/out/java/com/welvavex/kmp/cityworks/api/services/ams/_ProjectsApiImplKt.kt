/*
 * Adds an extension that builds a new ProjectsApi bound to the receiving Ktorfit.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createProjectsApi(): ProjectsApi = _ProjectsApiImpl(this)

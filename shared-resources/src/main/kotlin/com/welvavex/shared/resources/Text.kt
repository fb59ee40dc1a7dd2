package com.welvavex.shared.resources

import dev.icerock.moko.resources.StringResource
import dev.icerock.moko.resources.desc.desc
import dev.icerock.moko.resources.format

/**
 * The string in the current locale; with arguments it is formatted (`%s`, `%d`, ...).
 */
fun StringResource.text(vararg args: Any): String =
    if (args.isEmpty()) desc().localized() else format(*args).localized()

@JvmName("textOf")
fun text(resource: StringResource, vararg args: Any): String = resource.text(*args)

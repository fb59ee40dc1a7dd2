package com.welvavex.shared.resources

import dev.icerock.moko.resources.ResourceContainer
import dev.icerock.moko.resources.StringResource

/**
 * Resources object of the shared resources module, written by hand in the shape of a moko-resources
 * generated `MR` object (the generator is not part of this build). Its strings live in the bundle
 * `localization/SharedResStrings.properties`; add a key there and a property here together.
 */
object SharedRes {
    private val resourcesClassLoader: ClassLoader get() = SharedRes::class.java.classLoader

    object strings : ResourceContainer<StringResource> {
        private const val stringsBundle: String = "localization/SharedResStrings"
        override val resourcesClassLoader: ClassLoader get() = SharedRes.resourcesClassLoader

        val user_version: StringResource = StringResource(resourcesClassLoader, stringsBundle, "user_version")
    }
}

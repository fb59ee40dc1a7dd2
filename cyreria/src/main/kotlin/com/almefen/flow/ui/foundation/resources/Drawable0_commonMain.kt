/*
 * Declares one lazily built drawable handle per image file for the Compose resources runtime, plus
 * a function that registers them all by name. Each handle is an extension property on
 * Res.drawable. Its first read builds a DrawableResource with an id of the form "drawable:<name>"
 * and a single unqualified ResourceItem pointing at a .webp or .xml file. Later reads return that
 * same object. The collector function at the end reads every property in turn, which forces each
 * lazy block to run, and puts the result into the caller's map under the bare name. Entries share
 * nothing but the path prefix constant, so each property, its id, its file and its map entry must
 * be kept in step by hand.
 */
package com.almefen.flow.ui.foundation.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Root folder for every item path in this file. Each path is this prefix, then "drawable/", then
 * the file name, so "account" resolves to
 * "composeResources/com.almefen.flow.ui.foundation.resources/drawable/account.xml". Changing this
 * prefix moves every lookup at once, and each file must still exist under the new root or loading
 * it fails.
 */
private const val MD: String = "composeResources/com.almefen.flow.ui.foundation.resources/"

/**
 * Opts the initializer into the resource API that is marked experimental, so building the
 * DrawableResource and ResourceItem below compiles without an opt-in diagnostic. Every property in
 * the file repeats this opt-in for its own body.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 334305272)
internal val Res.drawable.accessibility_google_step_1_dark: DrawableResource by lazy {
      // Runs only on the first read of the property. The default lazy delegate is synchronized, so
      // even concurrent first reads share one DrawableResource, and every later read returns that
      // object without rebuilding the set.
      DrawableResource(
  id = "drawable:accessibility_google_step_1_dark",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_google_step_1_dark.webp", -1, -1),
  )
)
}

/**
 * The _dark and _light variants are two separate resources with their own ids, not one resource
 * with theme qualifiers. Each item's qualifier set is empty, so the runtime has nothing to choose
 * between, and calling code must pick the variant by name.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1765636298)
internal val Res.drawable.accessibility_google_step_1_light: DrawableResource by lazy {
      // The items set holds exactly one ResourceItem with no qualifiers, so that item is the only
      // candidate whatever the locale, theme or screen density.
      DrawableResource(
  id = "drawable:accessibility_google_step_1_light",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_google_step_1_light.webp", -1, -1),
  )
)
}

/**
 * The hash annotation only records a number on this property. Nothing in this file reads it, and
 * each property carries its own value, independent of the shared path prefix.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1269483960)
internal val Res.drawable.accessibility_google_step_2_dark: DrawableResource by lazy {
      // The id is "drawable:" followed by the property name, and the collector keys the same
      // resource by the bare name, so "drawable:accessibility_google_step_2_dark" is stored under
      // "accessibility_google_step_2_dark". Renaming one of these without the others leaves them
      // out of step.
      DrawableResource(
  id = "drawable:accessibility_google_step_2_dark",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_google_step_2_dark.webp", -1, -1),
  )
)
}

/**
 * Entries are in alphabetical order of property name, with each dark variant just before its light
 * twin, and the collector repeats that order. The order plays no part in lookups, which go by
 * property or by key.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -956271666)
internal val Res.drawable.accessibility_google_step_2_light: DrawableResource by lazy {
      // Every numbered step image (the accessibility_, autostart_ and display_over_apps_ groups)
      // points at a .webp file, while all the other entries point at .xml. The extension written
      // here must match the file actually shipped, because the item names this exact path.
      DrawableResource(
  id = "drawable:accessibility_google_step_2_light",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_google_step_2_light.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1482474281)
internal val Res.drawable.accessibility_google_step_3_dark: DrawableResource by lazy {
      // The two -1 arguments are the item's offset and size; -1 tells the resource reader to read
      // the whole file at the path rather than a byte range inside it.
      DrawableResource(
  id = "drawable:accessibility_google_step_3_dark",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_google_step_3_dark.webp", -1, -1),
  )
)
}

/**
 * This closes the accessibility_google group: three steps, each with a _dark and a _light image,
 * for six entries in all.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1523894778)
internal val Res.drawable.accessibility_google_step_3_light: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:accessibility_google_step_3_light",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_google_step_3_light.webp", -1, -1),
  )
)
}

/**
 * The accessibility_xiaomi group mirrors the google one step for step, so the same step number and
 * suffix select the matching image in either group.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1722659788)
internal val Res.drawable.accessibility_xiaomi_step_1_dark: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:accessibility_xiaomi_step_1_dark",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_xiaomi_step_1_dark.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -712023345)
internal val Res.drawable.accessibility_xiaomi_step_1_light: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:accessibility_xiaomi_step_1_light",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_xiaomi_step_1_light.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -641422116)
internal val Res.drawable.accessibility_xiaomi_step_2_dark: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:accessibility_xiaomi_step_2_dark",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_xiaomi_step_2_dark.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1576355665)
internal val Res.drawable.accessibility_xiaomi_step_2_light: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:accessibility_xiaomi_step_2_light",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_xiaomi_step_2_light.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1204115582)
internal val Res.drawable.accessibility_xiaomi_step_3_dark: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:accessibility_xiaomi_step_3_dark",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_xiaomi_step_3_dark.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1178463532)
internal val Res.drawable.accessibility_xiaomi_step_3_light: DrawableResource by lazy {
      // The six accessibility_xiaomi entries end here. Together with the six google ones they make
      // twelve accessibility images, the largest group in the file.
      DrawableResource(
  id = "drawable:accessibility_xiaomi_step_3_light",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/accessibility_xiaomi_step_3_light.webp", -1, -1),
  )
)
}

/**
 * The account entry starts the run of .xml resources whose names carry no _dark or _light suffix,
 * so as far as this file is concerned one file serves both themes.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -815855165)
internal val Res.drawable.account: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:account",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/account.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 2098507539)
internal val Res.drawable.ai_audio: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:ai_audio",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ai_audio.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 543087671)
internal val Res.drawable.ai_brain_03: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:ai_brain_03",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ai_brain_03.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1753193898)
internal val Res.drawable.arrow_down: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:arrow_down",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/arrow_down.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -801362414)
internal val Res.drawable.arrow_left: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:arrow_left",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/arrow_left.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -745903369)
internal val Res.drawable.arrow_up: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:arrow_up",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/arrow_up.xml", -1, -1),
  )
)
}

/**
 * The autostart_xiaomi group has only step 1, in dark and light, so it adds two entries rather
 * than six.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1520273184)
internal val Res.drawable.autostart_xiaomi_step_1_dark: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:autostart_xiaomi_step_1_dark",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/autostart_xiaomi_step_1_dark.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -198324457)
internal val Res.drawable.autostart_xiaomi_step_1_light: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:autostart_xiaomi_step_1_light",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/autostart_xiaomi_step_1_light.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1935616149)
internal val Res.drawable.card: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:card",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/card.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -403436663)
internal val Res.drawable.check_small: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:check_small",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/check_small.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -422199205)
internal val Res.drawable.close: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:close",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/close.xml", -1, -1),
  )
)
}

/**
 * The property, the id and the map key use compose_multiplatform, while the file name uses a
 * hyphen. Only the path keeps the hyphenated spelling.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 379089144)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      // Traced through the prefix, this item names MD followed by
      // "drawable/compose-multiplatform.xml". Renaming the shipped file to the underscore form
      // would leave this path pointing at nothing, and loading would fail.
      DrawableResource(
  id = "drawable:compose_multiplatform",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1097068512)
internal val Res.drawable.dictionary: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:dictionary",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/dictionary.xml", -1, -1),
  )
)
}

/**
 * The display_over_apps groups each have only step 1, in dark and light, for both the google and
 * the xiaomi variant, so they add four entries together.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 585376522)
internal val Res.drawable.display_over_apps_google_step_1_dark: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:display_over_apps_google_step_1_dark",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/display_over_apps_google_step_1_dark.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 437053931)
internal val Res.drawable.display_over_apps_google_step_1_light: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:display_over_apps_google_step_1_light",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/display_over_apps_google_step_1_light.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 875980654)
internal val Res.drawable.display_over_apps_xiaomi_step_1_dark: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:display_over_apps_xiaomi_step_1_dark",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/display_over_apps_xiaomi_step_1_dark.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1273955956)
internal val Res.drawable.display_over_apps_xiaomi_step_1_light: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:display_over_apps_xiaomi_step_1_light",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/display_over_apps_xiaomi_step_1_light.webp", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -653594836)
internal val Res.drawable.document_copy: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:document_copy",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/document_copy.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -434251564)
internal val Res.drawable.edit: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:edit",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/edit.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -826823395)
internal val Res.drawable.fiber_smart_record: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:fiber_smart_record",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/fiber_smart_record.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1937724935)
internal val Res.drawable.google_logo: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:google_logo",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/google_logo.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1617086015)
internal val Res.drawable.grid_4: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:grid_4",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/grid_4.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1300901981)
internal val Res.drawable.help: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:help",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/help.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 670863772)
internal val Res.drawable.home: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:home",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/home.xml", -1, -1),
  )
)
}

/**
 * The ic_-prefixed entries, ic_add through ic_search, are separate from similarly named ones such
 * as play versus ic_play. Both members of each pair exist, each with its own file, id and key.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -2087050061)
internal val Res.drawable.ic_add: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:ic_add",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_add.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1413862913)
internal val Res.drawable.ic_menu: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:ic_menu",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_menu.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 880992382)
internal val Res.drawable.ic_microphone: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:ic_microphone",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_microphone.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -309951812)
internal val Res.drawable.ic_more_vert: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:ic_more_vert",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_more_vert.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 527967371)
internal val Res.drawable.ic_play: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:ic_play",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_play.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1044264614)
internal val Res.drawable.ic_search: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:ic_search",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/ic_search.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -632653508)
internal val Res.drawable.lock: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:lock",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/lock.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1091076735)
internal val Res.drawable.mic_slash: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:mic_slash",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/mic_slash.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 963725875)
internal val Res.drawable.monitor: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:monitor",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/monitor.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 2006472459)
internal val Res.drawable.notes: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:notes",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/notes.xml", -1, -1),
  )
)
}

/**
 * outline_password_2_24 and outline_password_2_off_24 form an on/off pair by name, but like every
 * entry here they are independent resources with nothing in the code linking them.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 866633172)
internal val Res.drawable.outline_password_2_24: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:outline_password_2_24",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/outline_password_2_24.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1395302364)
internal val Res.drawable.outline_password_2_off_24: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:outline_password_2_off_24",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/outline_password_2_off_24.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1991555885)
internal val Res.drawable.pause: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:pause",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/pause.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1852206662)
internal val Res.drawable.play: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:play",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/play.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -565689466)
internal val Res.drawable.profile: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:profile",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/profile.xml", -1, -1),
  )
)
}

/**
 * record and record_circle, and likewise stop and stop_circle, are distinct keys. A map lookup
 * compares whole strings, so it never falls back from one to the other.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 329442516)
internal val Res.drawable.record: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:record",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/record.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 24544363)
internal val Res.drawable.record_circle: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:record_circle",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/record_circle.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -335345825)
internal val Res.drawable.referral: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:referral",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/referral.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1007955283)
internal val Res.drawable.refresh: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:refresh",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/refresh.xml", -1, -1),
  )
)
}

/**
 * setting_2 sorts just before settings because an underscore comes before the letter s in
 * character order. The two are kept as separate resources with separate files.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -849558512)
internal val Res.drawable.setting_2: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:setting_2",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/setting_2.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1524584027)
internal val Res.drawable.settings: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:settings",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/settings.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -864054723)
internal val Res.drawable.sf_symbol_globe: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:sf_symbol_globe",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/sf_symbol_globe.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 2104046326)
internal val Res.drawable.sf_symbol_keyboard: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:sf_symbol_keyboard",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/sf_symbol_keyboard.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1079160111)
internal val Res.drawable.star: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:star",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/star.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1403926198)
internal val Res.drawable.stop: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:stop",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/stop.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1638337375)
internal val Res.drawable.stop_circle: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:stop_circle",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/stop_circle.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -863150452)
internal val Res.drawable.teams: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:teams",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/teams.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1989487140)
internal val Res.drawable.translate: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:translate",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/translate.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -553443980)
internal val Res.drawable.trash: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:trash",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/trash.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 73151773)
internal val Res.drawable.tray_icon: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:tray_icon",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/tray_icon.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = -1953074598)
internal val Res.drawable.user: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:user",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/user.xml", -1, -1),
  )
)
}

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1266091342)
internal val Res.drawable.voice_square: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:voice_square",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/voice_square.xml", -1, -1),
  )
)
}

/**
 * windows_11 is the last declaration, and its map entry is the last put in the collector below. A
 * new property needs both a declaration here and its own put line there; otherwise it is reachable
 * by property but not by name.
 */
@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(hash = 1834486054)
internal val Res.drawable.windows_11: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:windows_11",
  items = setOf(
    ResourceItem(setOf(), "${MD}drawable/windows_11.xml", -1, -1),
  )
)
}

/**
 * Registers every drawable declared in this file into the caller-supplied map, keyed by bare name,
 * and returns nothing. The map is changed in place and must be mutable; the function keeps no
 * reference to it afterwards. The InternalResourceApi marker means callers must opt in to that API
 * or carry the marker themselves.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Reading Res.drawable.accessibility_google_step_1_dark here is what triggers its lazy block.
  // After the collector runs, every resource in the file has been built, even if no screen ever
  // shows it.
  map.put("accessibility_google_step_1_dark", Res.drawable.accessibility_google_step_1_dark)
  map.put("accessibility_google_step_1_light", Res.drawable.accessibility_google_step_1_light)
  map.put("accessibility_google_step_2_dark", Res.drawable.accessibility_google_step_2_dark)
  map.put("accessibility_google_step_2_light", Res.drawable.accessibility_google_step_2_light)
  map.put("accessibility_google_step_3_dark", Res.drawable.accessibility_google_step_3_dark)
  map.put("accessibility_google_step_3_light", Res.drawable.accessibility_google_step_3_light)
  map.put("accessibility_xiaomi_step_1_dark", Res.drawable.accessibility_xiaomi_step_1_dark)
  map.put("accessibility_xiaomi_step_1_light", Res.drawable.accessibility_xiaomi_step_1_light)
  map.put("accessibility_xiaomi_step_2_dark", Res.drawable.accessibility_xiaomi_step_2_dark)
  map.put("accessibility_xiaomi_step_2_light", Res.drawable.accessibility_xiaomi_step_2_light)
  map.put("accessibility_xiaomi_step_3_dark", Res.drawable.accessibility_xiaomi_step_3_dark)
  map.put("accessibility_xiaomi_step_3_light", Res.drawable.accessibility_xiaomi_step_3_light)
  map.put("account", Res.drawable.account)
  map.put("ai_audio", Res.drawable.ai_audio)
  map.put("ai_brain_03", Res.drawable.ai_brain_03)
  map.put("arrow_down", Res.drawable.arrow_down)
  map.put("arrow_left", Res.drawable.arrow_left)
  map.put("arrow_up", Res.drawable.arrow_up)
  map.put("autostart_xiaomi_step_1_dark", Res.drawable.autostart_xiaomi_step_1_dark)
  map.put("autostart_xiaomi_step_1_light", Res.drawable.autostart_xiaomi_step_1_light)
  map.put("card", Res.drawable.card)
  map.put("check_small", Res.drawable.check_small)
  map.put("close", Res.drawable.close)
  // The key uses the underscore form, so a lookup for "compose-multiplatform" finds nothing even
  // though that is the file's name on disk.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("dictionary", Res.drawable.dictionary)
  map.put("display_over_apps_google_step_1_dark", Res.drawable.display_over_apps_google_step_1_dark)
  map.put("display_over_apps_google_step_1_light", Res.drawable.display_over_apps_google_step_1_light)
  map.put("display_over_apps_xiaomi_step_1_dark", Res.drawable.display_over_apps_xiaomi_step_1_dark)
  map.put("display_over_apps_xiaomi_step_1_light", Res.drawable.display_over_apps_xiaomi_step_1_light)
  map.put("document_copy", Res.drawable.document_copy)
  map.put("edit", Res.drawable.edit)
  map.put("fiber_smart_record", Res.drawable.fiber_smart_record)
  map.put("google_logo", Res.drawable.google_logo)
  map.put("grid_4", Res.drawable.grid_4)
  map.put("help", Res.drawable.help)
  map.put("home", Res.drawable.home)
  map.put("ic_add", Res.drawable.ic_add)
  map.put("ic_menu", Res.drawable.ic_menu)
  map.put("ic_microphone", Res.drawable.ic_microphone)
  map.put("ic_more_vert", Res.drawable.ic_more_vert)
  map.put("ic_play", Res.drawable.ic_play)
  map.put("ic_search", Res.drawable.ic_search)
  map.put("lock", Res.drawable.lock)
  map.put("mic_slash", Res.drawable.mic_slash)
  map.put("monitor", Res.drawable.monitor)
  map.put("notes", Res.drawable.notes)
  // Keys are the exact property names, including digits and size suffixes such as _24, so a lookup
  // that drops the suffix misses the entry.
  map.put("outline_password_2_24", Res.drawable.outline_password_2_24)
  map.put("outline_password_2_off_24", Res.drawable.outline_password_2_off_24)
  map.put("pause", Res.drawable.pause)
  map.put("play", Res.drawable.play)
  map.put("profile", Res.drawable.profile)
  map.put("record", Res.drawable.record)
  map.put("record_circle", Res.drawable.record_circle)
  map.put("referral", Res.drawable.referral)
  map.put("refresh", Res.drawable.refresh)
  map.put("setting_2", Res.drawable.setting_2)
  map.put("settings", Res.drawable.settings)
  map.put("sf_symbol_globe", Res.drawable.sf_symbol_globe)
  map.put("sf_symbol_keyboard", Res.drawable.sf_symbol_keyboard)
  map.put("star", Res.drawable.star)
  map.put("stop", Res.drawable.stop)
  map.put("stop_circle", Res.drawable.stop_circle)
  map.put("teams", Res.drawable.teams)
  map.put("translate", Res.drawable.translate)
  map.put("trash", Res.drawable.trash)
  map.put("tray_icon", Res.drawable.tray_icon)
  map.put("user", Res.drawable.user)
  map.put("voice_square", Res.drawable.voice_square)
  // This is the last of the 69 puts, one per property declared above. If the map already held any
  // of these keys, put replaced the old value, and the previous value it returns is discarded
  // here.
  map.put("windows_11", Res.drawable.windows_11)
}

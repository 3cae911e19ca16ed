package com.britedex.forwarder.data

/**
 * Lookup falls back from a blank match to "en", then to any entry.
 */
typealias Localized = Map<String, String>

/** Picks the best translation from a `{lang: text}` map for the requested language. */
fun Localized.pick(lang: String): String =
    this[lang]?.takeIf { it.isNotBlank() } ?: this["en"] ?: values.firstOrNull().orEmpty()

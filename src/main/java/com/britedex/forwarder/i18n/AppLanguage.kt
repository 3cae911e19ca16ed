package com.britedex.forwarder.i18n

/** The languages the app ships; SYSTEM follows the device and has no tag or name of its own. */
enum class AppLanguage(val tag: String, val nativeName: String) {
    SYSTEM("", ""),
    ENGLISH("en", "English"),
    FRENCH("fr", "Français"),
    PERSIAN("fa", "فارسی"),
    ;

    companion object {
        /** The shipped language with this tag; SYSTEM for any other tag. */
        fun fromTag(tag: String): AppLanguage = entries.firstOrNull { it.tag == tag } ?: SYSTEM
    }
}

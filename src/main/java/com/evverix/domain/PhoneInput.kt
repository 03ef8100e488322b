/*
 * Strips spaces, brackets and dashes from a phone number and accepts only a plus and 8 to 15
 * digits; also checks six-digit codes.
 */
package com.evverix.domain

object PhoneInput {
    fun normalize(value: String): String? {
        val cleaned = value.filterNot { it.isWhitespace() || it in "()-" }
        return cleaned.takeIf { Regex("""\+[1-9][0-9]{7,14}""").matches(it) }
    }

    fun validCode(value: String): Boolean = Regex("""[0-9]{6}""").matches(value)
}

package com.britedex.forwarder.forward

import java.io.ByteArrayOutputStream

/**
 * Pure helpers for SMS payload handling, free of Android framework dependencies.
 */
object SmsText {

    /**
     * Joins concatenated-SMS part bodies. When the user-data of every PDU can be located as UCS-2,
     * the raw user-data bytes of all parts are concatenated and decoded as UTF-16BE, so UTF-16 code
     * units split across part boundaries are rejoined. Otherwise the plain ordered join of [bodies]
     * is returned untouched.
     */
    fun join(pdus: List<ByteArray?>, bodies: List<String>): String {
        val fallback = bodies.joinToString(separator = "")
        // A missing PDU means the raw user data cannot be reassembled, so the platform-decoded
        // bodies are used.
        if (pdus.isEmpty() || pdus.any { it == null }) return fallback
        val buffer = java.io.ByteArrayOutputStream()
        for (pdu in pdus) {
            // One part in another encoding makes the whole byte join invalid, so every part must
            // be UCS-2.
            val ucs2 = ucs2UserData(pdu!!) ?: return fallback
            buffer.write(ucs2)
        }
        val raw = buffer.toByteArray()
        // UTF-16BE needs whole 2-byte code units, so an odd total cannot be decoded.
        if (raw.size % 2 != 0) return fallback
        return String(raw, Charsets.UTF_16BE)
    }

    /**
     * Parses an SMS-DELIVER PDU and returns the raw UCS-2 (big-endian) user-data bytes when
     * the message is UCS-2 encoded, or `null` for other encodings / unparseable input.
     */
    internal fun ucs2UserData(pdu: ByteArray): ByteArray? {
        return try {
            var i = 0
            // Fields are read strictly in PDU order, and each skip depends on the lengths read
            // before it.
            val smscLen = pdu[i++].toInt() and 0xFF
            i += smscLen // SMSC address block
            val firstOctet = pdu[i++].toInt() and 0xFF
            // The low two bits are 00 only for SMS-DELIVER.
            if (firstOctet and 0x03 != 0x00) return null // not SMS-DELIVER
            val udhi = firstOctet and 0x40 != 0
            val addrDigits = pdu[i++].toInt() and 0xFF
            // The length counts digits, packed two per byte and rounded up. For example, 11 digits
            // take 6 bytes, plus 1 type-of-address byte.
            i += 1 + (addrDigits + 1) / 2 // address len + type + packed digits
            i += 1 // TP-PID
            val dcs = pdu[i++].toInt() and 0xFF
            i += 7 // TP-SCTS (7 bytes)
            val udl = pdu[i++].toInt() and 0xFF
            // This is UCS-2 in the general coding group (bits 7-6 = 00, alphabet bits = 10) or in
            // the 0xE_ message-waiting group.
            val isUcs2 = (dcs and 0xC0 == 0x00 && dcs and 0x0C == 0x08) || dcs and 0xF0 == 0xE0
            if (!isUcs2) return null
            val udStart = i
            val udEnd = udStart + udl
            if (udEnd > pdu.size) return null
            var text = udStart
            if (udhi) {
                // The header length byte plus that many header bytes are skipped to reach the
                // text.
                text += 1 + (pdu[text].toInt() and 0xFF) // UDHL + IEIs
            }
            if (text > udEnd) return null
            pdu.copyOfRange(text, udEnd)
        } catch (_: Throwable) {
            null // be defensive against malformed PDUs
        }
    }

    /**
     * Truncates to at most [n] UTF-16 code units without splitting a surrogate pair. Naive
     * `substring(0, n)` can cut inside an emoji / astral-plane pair, leaving a lone high
     * surrogate.
     */
    fun safeTake(s: String, n: Int): String {
        if (s.length <= n) return s
        var end = n
        // For "a😀" with n = 2, end drops to 1 and the result is "a", which is shorter than n.
        if (end > 0 && s[end - 1].isHighSurrogate()) end--   // don't end on a dangling high surrogate
        return s.substring(0, end)
    }
}

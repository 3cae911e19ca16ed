/*
 * Unit tests of SmsText without a Robolectric runner. join is expected to rebuild a UCS-2 text
 * split across PDUs, even inside a surrogate pair. It falls back to the platform-decoded bodies
 * when a part uses another encoding or its PDU is missing. safeTake shortens a string to a count
 * of UTF-16 units without ending on a high surrogate.
 */
package com.britedex.forwarder.forward

import com.britedex.forwarder.deliverPdu
import org.junit.Assert.assertEquals
import org.junit.Test

class SmsTextTest {
    private val sender = "+15551234567"

    @Test
    fun ucs2PartsJoinIntoTheTextEvenWhenASurrogatePairIsSplit() {
        val text = "Code 4711 😀 for your account, valid for ten minutes"
        val bytes = text.toByteArray(Charsets.UTF_16BE)
        // The cut falls between the two halves of the emoji's surrogate pair.
        val cut = text.indexOf("😀") * 2 + 2
        // Only the first PDU gets this header.
        val concat = byteArrayOf(0x00, 0x03, 0x2A, 0x02, 0x01)
        val pdus = listOf(
            deliverPdu(sender, bytes.copyOfRange(0, cut), header = concat),
            deliverPdu(sender, bytes.copyOfRange(cut, bytes.size)),
        )
        // What the platform decodes from each part alone: the split pair is lost.
        val bodies = listOf(text.substring(0, cut / 2 - 1) + "?", "?" + text.substring(cut / 2 + 1))

        assertEquals(text, SmsText.join(pdus, bodies))
    }

    @Test
    fun aPartInAnotherEncodingOrAMissingPduFallsBackToTheBodies() {
        val ucs2 = deliverPdu(sender, "Hello ".toByteArray(Charsets.UTF_16BE))
        // Built with a different dcs than the first part. Mixed parts are expected to make join
        // use the bodies.
        val gsm7 = deliverPdu(sender, byteArrayOf(0x77, 0x6F, 0x72, 0x6C, 0x64), dcs = 0x00)
        val bodies = listOf("Hello ", "world")

        assertEquals("Hello world", SmsText.join(listOf(ucs2, gsm7), bodies))
        // A null PDU takes the same fallback.
        assertEquals("Hello world", SmsText.join(listOf(ucs2, null), bodies))
    }

    @Test
    fun safeTakeNeverEndsOnALoneHighSurrogate() {
        // Two units of "a😀b" would end on the emoji's high surrogate, so only "a" is kept. Three
        // units include the whole pair, and a count past the end returns the whole string.
        assertEquals("a", SmsText.safeTake("a😀b", 2))
        assertEquals("a😀", SmsText.safeTake("a😀b", 3))
        assertEquals("ab", SmsText.safeTake("ab", 5))
    }
}

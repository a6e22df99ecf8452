/*
 * Checks isPhone and isEmail on sample strings: a phone number must be exactly eleven digits, and
 * an email needs a name, an @, a host and a dotted suffix.
 */
package com.fenvoza.zvmodule.ext

import org.junit.Assert.assertEquals
import org.junit.Test

class AccountPatternsTest {
    @Test
    fun phoneIsElevenDigits() {
        assertEquals(listOf(true, false, false, false),
            listOf("13800138000", "1380013800", "138001380001", "1380013800a").map { it.isPhone() })
    }

    @Test
    fun emailNeedsNameHostAndSuffix() {
        assertEquals(listOf(true, true, true, true, false, false),
            listOf("user@example.com", "user_1@mail.qq.com", "first.last@mail-server.example.com", "user@example.info",
                "user@example", "13800138000").map { it.isEmail() })
    }
}

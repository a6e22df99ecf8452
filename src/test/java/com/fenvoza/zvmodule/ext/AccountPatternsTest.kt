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
    fun emailNeedsNameHostAndShortSuffix() {
        assertEquals(listOf(true, true, false, false, false),
            listOf("user@example.com", "user_1@mail.qq.com", "user@example", "user@example.info", "13800138000").map { it.isEmail() })
    }
}

/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding under a fixed key, then Base64-encodes
 * the result. Decryption reverses both steps. Both directions return null instead of throwing when
 * anything fails.
 */
package com.fenvoza.zcmsstatisticsdk.util

import android.util.Base64
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

object ZEncryptUtil {
    /**
     * Turned into key bytes with the default charset. AES accepts only 16, 24 or 32-byte keys; any
     * other length makes init throw, and the methods then return null.
     */
    private const val password = "YOUR_16B_AES_KEY"

    fun encryptAES(str: String): String? {
        var strResult: String? = null
        try {
            val key = password.toByteArray()
            val encodeString = str.toByteArray()

            val skeySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec)
            val cipherByte = cipher.doFinal(encodeString)
            // Base64.DEFAULT wraps lines and appends a newline. For example, 20 input bytes pad to
            // 32, which gives 44 characters plus '\n'.
            strResult = base64Encode(cipherByte)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strResult
    }

    /**
     * 解密AES数据
     */
    fun decryptAES(srcStr: String?): String? {
        var strResult: String? = null
        try {
            val key = password.toByteArray()
            val src = base64Decode(srcStr)

            val skeySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec)
            // A wrong key, bad padding or an input length that is not a multiple of 16 throws
            // here, and the method returns null.
            val cipherByte = cipher.doFinal(src)
            strResult = String(cipherByte)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strResult
    }

    /**
     * Base64解码
     */
    fun base64Decode(base64Str: String?): ByteArray {
        return Base64.decode(base64Str, Base64.DEFAULT)
    }

    /**
     * Base64编码
     */
    fun base64Encode(bytes: ByteArray?): String {
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }
}

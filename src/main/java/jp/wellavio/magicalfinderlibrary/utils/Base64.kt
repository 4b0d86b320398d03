package jp.wellavio.magicalfinderlibrary.utils

/**
 * Base64 text of a string's bytes, null for null.
 */
object Base64 {
    fun encode(str: String?): String? {
        return str?.let { java.util.Base64.getEncoder().encodeToString(it.toByteArray()) }
    }
}

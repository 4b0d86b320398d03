package jp.wellavio.magicalfinderlibrary

fun Int.contains(vararg items:Int):Boolean{
    items.forEach {
        if(it == this) return true
    }
    return false
}

/**
 * Always two uppercase hex digits: 10 gives "0A", -1 gives "FF".
 */
fun Byte.transString():String{
    val str = Integer.toHexString(this.transInt()).toUpperCase()
    return if(str.length ==1) {
        "0" + str
    }else{
        str
    }
}

/**
 * Masks sign extension, so -1 becomes 255.
 */
fun Byte.transInt():Int{
    return this.toInt() and 0xff
}

// The same helpers in the plain call form the packet classes use
fun Byte.contains(vararg items: Int): Boolean = transInt().contains(*items)
@JvmName("containsValue") fun contains(value: Int, vararg items: Int): Boolean = value.contains(*items)
@JvmName("transStringOf") fun transString(b: Byte): String = b.transString()
@JvmName("transIntOf") fun transInt(b: Byte): Int = b.transInt()

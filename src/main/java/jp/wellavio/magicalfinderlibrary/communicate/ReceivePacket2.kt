/*
 * Listens for UDP replies on port 51065 for about ten seconds and turns each datagram into a
 * DeviceReceiveData record. receive() runs receiveUDP() on a new thread, closes the socket when
 * the stream ends, and maps each raw buffer through parserPacket. The bound socket is kept in
 * recvSocket, so the emitter and the doFinally cleanup share it. parserPacket reads fields at
 * fixed byte offsets, but only after checkReply accepts the opcode in byte 0 and the
 * seven-character signature at offset 115; otherwise it returns a default record.
 */
package jp.wellavio.magicalfinderlibrary.communicate

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Date
import java.util.concurrent.TimeUnit
import jp.wellavio.magicalfinderlibrary.DeviceReceiveData
import jp.wellavio.magicalfinderlibrary.DeviceType
import jp.wellavio.magicalfinderlibrary.contains
import jp.wellavio.magicalfinderlibrary.transInt
import jp.wellavio.magicalfinderlibrary.transString
import timber.log.Timber

class ReceivePacket2 {
    /**
     * Set by receiveUDP and cleared by _closeSocket, so it is null whenever no stream is
     * listening.
     */
    private var recvSocket: DatagramSocket? = null

    private fun getAddr(b1: Byte, b2: Byte, b3: Byte, b4: Byte): String {
        return "${transInt(b1)}.${transInt(b2)}.${transInt(b3)}.${transInt(b4)}"
    }

    /**
     * Gives an empty string unless exactly six bytes are passed; it puts a colon after bytes 1, 2,
     * 4 and 5, a space after byte 3 and nothing after byte 6.
     */
    private fun getMac(bytes: ByteArray): String {
        var index = 0
        return bytes
                .filter { bytes.size == 6 }
                .joinToString("") { b ->
                    "${transString(b)}${when(++index) { 3 -> " "; 6 -> ""; else -> ":"}}"
                }
    }

    /**
     * The socket is closed in doFinally, so it is released on completion, error or cancellation.
     */
    fun receive(): Flowable<DeviceReceiveData> {
        return receiveUDP()
                .subscribeOn(Schedulers.newThread())
                .doFinally(this::_closeSocket)
                .map(this::parserPacket)
    }

    /**
     * Errors trigger a resubscribe after one second; zipping with range(0, 11) pairs each error
     * with an index, and the error with index 10 is rethrown, so there are at most ten retries.
     */
    fun receiveUDP(): Flowable<ByteArray> {
        return Flowable.create<ByteArray>({ emitter ->
            // Open socket
            recvSocket = _openSocket(51065)
            val socket = recvSocket ?: run {
                emitter.onError(Exception("open socket error"))
                return@create
            }

            val REP_MSG_LEN = 132
            val buf = ByteArray(REP_MSG_LEN)
            val packet = DatagramPacket(buf, buf.size)
            val start = Date()
            // Each receive blocks for at most one second, so the ten-second deadline in the while
            // condition is checked at least once a second even when no packets arrive.
            do {
                try {
                    socket.soTimeout = 1000
                    socket.receive(packet)
                } catch (e: SocketTimeoutException) {
                    continue
                } catch (e: SocketException) {
                    // A closed socket, for example one closed by doFinally, ends the loop so the
                    // stream completes instead of erroring.
                    if (e.message?.contains("Socket is closed") == true) {
                        break
                    }
                    continue
                } catch (e: Exception) {
                    Timber.e(e)
                    _closeSocket()
                    emitter.onError(e)
                    return@create
                }
                // The packet keeps writing into buf, so each emission needs its own copy before
                // the next receive overwrites it.
                val receiveData = buf.clone()
                if (!receiveData.isEmpty()) emitter.onNext(receiveData)
            } while (10000 - (Date().time - start.time).toInt() > 0)
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
                .retryWhen { errors -> errors
                        .zipWith(Flowable.range(0, 11), BiFunction { error: Throwable, index: Int -> Pair(error, index) })
                        .flatMap { pair -> if (pair.second == 10) throw pair.first else Flowable.timer(1, TimeUnit.SECONDS) }
                }
    }

    private fun _openSocket(port: Int
    ): DatagramSocket? {
        var socket: DatagramSocket? = null
        try {
            socket = DatagramSocket(null as InetSocketAddress?)
            // Address reuse must be set before bind, which is why the socket is created unbound.
            socket.reuseAddress = true
            socket.bind(InetSocketAddress(port))
        } catch (e: SocketException) {
            e.printStackTrace()
            socket?.close()
            socket = null
        }
        return socket
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private fun _closeSocket() {
        recvSocket?.let {
            it.close()
            recvSocket = null
        }
    }

    fun parserPacket(buf: ByteArray): DeviceReceiveData{
        // Bytes 115 to 121 hold the signature that checkReply compares.
        val strTmpData = String(buf, 115, 7)

        val nOpCode = transInt(buf[0])
        val receiveData = DeviceReceiveData()
        if (checkReply(nOpCode, strTmpData)) {
            // 認証済みか未だか判別
            receiveData.authStatus = transString(buf[5])
            receiveData.deviceType = parseDeviceType(nOpCode.toString())
            receiveData.ip = getAddr(buf[14], buf[15], buf[16], buf[17])
            receiveData.subnetmask = getAddr(buf[18], buf[19], buf[20], buf[21])
            receiveData.defaultgateway = getAddr(buf[22], buf[23], buf[24], buf[25])
            // Bytes 28 to 33 give the six MAC bytes, which getMac requires.
            receiveData.mac = getMac(buf.copyOfRange(28, 34))
            // The name field spans bytes 34 to 98.
            val name = splitDevName(String(buf, 34, 65), nOpCode)
            receiveData.hostName = name.name
            receiveData.workGroup = name.mode
            receiveData.password = getPassword(buf)
            receiveData.flag = transString(buf[7])
        }
        return receiveData
    }

    /**
     * Uses bytes 99 to 113; when all fifteen are 0xFF, the fixed placeholder text is returned
     * instead of the concatenated bytes.
     */
    private fun getPassword(buf: ByteArray): String {
        var password = ""
        var NoPW = true
        for (b in buf.copyOfRange(99, 114)) {
            password += transString(b)
            if (b != 0xFF.toByte()) NoPW = false
        }
        return when {
            NoPW -> "Base64-encorded-password"
            else -> password
        }
    }

    private data class DeviceName(var name: String = "", var mode: String = "")

    /**
     * For "NAS@GROUP" the result is name "NAS" and mode "GROUP". For "NAS?GROUP" the mode becomes
     * "?GROUP". Only the mode is trimmed after a split, while a name without either separator is
     * trimmed whole.
     */
    private fun splitDevName(strTmpData: String, nOpCode: Int): DeviceName {
        val res = DeviceName()
        if (contains(nOpCode, 7,21)) {
            if (strTmpData.indexOf('@') >= 0 || strTmpData.indexOf('?') >= 0) {
                val strSplitData: Array<out String>
                if (strTmpData.indexOf('@') > -1) {
                    strSplitData = strTmpData.split("@").dropLastWhile { it.isEmpty() }.toTypedArray()
                } else {
                    strSplitData = strTmpData.split(Regex("\\?")).dropLastWhile { it.isEmpty() }.toTypedArray()
                    res.mode = "?"
                }
                res.name = strSplitData.getOrElse(0) { "" }
                res.mode += strSplitData.getOrElse(1) { "" }.trim { it <= ' ' }
            } else {
                res.name = strTmpData.trim { it <= ' ' }
            }
        } else {
            res.name = strTmpData.trim { it <= ' ' }
            res.mode = ""
        }
        return res
    }

    /**
     * A reply is accepted only when both the opcode is in the listed set and the signature
     * matches.
     */
    private fun checkReply(nOpCode: Int, strSig: String): Boolean {
        return when(nOpCode) {
            0x01, 0x05, 0x06, 0x07,
            0x10, 0x11, 0x12, 0x13,
            0x14, 0x15, 0x16, 0x17,
            0x18, 0x19, 0x1A -> return strSig == "IO-DATA"
            else -> false
        }
    }

    /***
     * 種別番号を元にデバイスタイプを判別
     */
    fun parseDeviceType(deviceType: String): DeviceType? {
        // Returns null for -1; any other value with no matching DeviceType.type makes first()
        // throw NoSuchElementException.
        val parseInt = deviceType.toInt()
        return when(parseInt) {
            -1 -> null
            else -> DeviceType.values().filter { parseInt == it.type }.first()
        }
    }
}

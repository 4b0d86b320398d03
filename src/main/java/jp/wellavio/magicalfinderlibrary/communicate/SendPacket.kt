package jp.wellavio.magicalfinderlibrary.communicate

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.util.Random

import jp.wellavio.magicalfinderlibrary.contains
import jp.wellavio.magicalfinderlibrary.utils.Base64

/**
 * パケットの送信を行う
 * @param port ポート番号
 */
internal class SendPacket(port: Int = DEFAULT_PORT) {

    // 1024未満のポートが指定された場合は設定されない
    private var port: Int = 0

    private var cachedLabel: String? = null

    /**
     * ラベルを返す(未設定の場合は" a "を設定する)
     *
     * @return ラベル
     */
    fun label(): String {
        return cachedLabel ?: run {
            cachedLabel = " a "
            " a "
        }
    }

    /**
     * APFPパケット送信時のパラメータを持つデータクラス
     *
     * @property operation APFP
     * @property flags APFP
     * @property appMac APFP
     * @property ip APFP
     * @property subnetMask APFP
     * @property defaultGateway APFP
     * @property devMac APFP
     * @property password APFP
     * @property name APFP
     * @property enc APFP
     */
    data class SendParam(
        val operation: Byte,
        val flags: Byte,
        val appMac: String? = null,
        val ip: String? = null,
        val subnetMask: String? = null,
        val defaultGateway: String? = null,
        val devMac: String? = null,
        var password: String? = null,
        var name: String? = null,
        var enc: Boolean
    )


    init {
        if (port >= 1024) this.port = port
    }

    /**
     * パケットを送信する
     *
     * @param param パケットのパラメータ
     */
    fun sendPacket(param: SendParam) {
        val sendData = makeSendData(param)
        send(sendBuffer = sendData)
    }

    /**
     * パケットを送信する(Overload)
     *
     * @param apfp_op 種別
     * @param strDevMac デバイスのMACアドレス
     * @param strPass パスワード
     * @param bEnc パスワードを暗号化するかどうか
     */
    fun sendPacket(apfp_op: Byte = APF_DISCOVERY.toByte(), strDevMac: String? = null, strPass: String? = null, bEnc: Boolean = false) {
        sendPacket(SendParam(operation = apfp_op, flags = 0, devMac = strDevMac, password = strPass, enc = bEnc))
    }

    /**
     * パケットを送信する(Overload)
     *
     * @param strPass パスワード
     * @param strMac MACアドレス
     * @param strAppMac アプリ側のMACアドレス
     * @param strDevName デバイス名
     * @param bEnc パスワードを暗号化するかどうか
     */
    fun sendPacketPassword(strPass: String, strMac: String, strAppMac: String, strDevName: String, bEnc: Boolean) {
        sendPacket(SendParam(operation = APF_AUTH.toByte(), flags = 0, appMac = strAppMac, devMac = strMac, password = strPass, name = strDevName, enc = bEnc))
    }

    /**
     * パケットを送信する
     *
     * @param strPass パスワード
     * @param strMac MACアドレス
     * @param strAppMac アプリ側のMACアドレス
     */
    fun sendPacketUnlock(strPass: String, strMac: String, strAppMac: String) {
        sendPacket(SendParam(operation = APF_UNLOCK.toByte(), flags = 0, appMac = strAppMac, devMac = strMac, password = strPass, enc = false))
    }

    /**
     * 詳細情報の問い合わせパケットを送信する
     *
     * @param strPass パスワード
     * @param strMac MACアドレス
     */
    fun sendPacketQueryAdvancedData(strPass: String, strMac: String) {
        sendPacket(APF_QUERY_ADVANCED_DATA.toByte(), strMac, strPass, false)
    }

    /**
     * IPセットアップのパケットを送信する
     *
     * @param bflags IPアドレス取得種別
     * @param strAppMac アプリケーション側のMACアドレス
     * @param strAddr 設定するIPアドレス
     * @param strMask サブネットマスク
     * @param strGw デフォルトゲートウェイ
     * @param strDevMac デバイス側のMACアドレス
     * @param strPass パスワード
     * @param strDevName デバイス名
     */
    fun sendPacketSetup(bflags: Byte, strAppMac: String, strAddr: String, strMask: String, strGw: String, strDevMac: String, strPass: String, strDevName: String) {
        sendPacket(
            SendParam(APF_SETUP.toByte(), bflags, appMac = strAppMac, ip = strAddr, subnetMask = strMask, defaultGateway = strGw,
                devMac = strDevMac, password = strPass, name = strDevName, enc = false)
        )
    }

    /**
     * パケットの生成と変更
     *
     * @param param パケットのパラメータ
     * @return パケットのバイト列
     */
    private fun makeSendData(param: SendParam): ByteArray {
        // パケットの初期化
        var sendData: ByteArray = ByteArray(BUFSIZE) { 0 }
        // 操作の格納
        sendData[0] = param.operation
        // XIDの作成
        sendData = set_xid(sendData)
        // Flagsの作成
        sendData[7] = param.flags
        // appMacの作成
        if (param.appMac != null)
            sendData = set_appMac(sendData, param, 8)
        // IP Address / Subnet Mask / Default Gatewayの格納
        if (param.operation.toInt() == APF_SETUP) {
            param.ip?.let { sendData = set_addr(sendData, it, 14) }
            if (param.ip != null) {
                param.subnetMask?.let { sendData = set_addr(sendData, it, 18) }
                param.defaultGateway?.let { sendData = set_addr(sendData, it, 22) }
            }
        }
        // 詳細情報の問い合わせ・IPセットアップ時は27バイト目に80を格納
        if (param.operation.contains(APF_QUERY_ADVANCED_DATA, APF_SETUP))
            sendData[27] = 80
        // デバイスのMACアドレス
        if (param.devMac != null)
            sendData = set_Mac(sendData, param.devMac, 28)
        // 送信する名前の決定
        param.name = when (param.operation.toInt()) {
            APF_DISCOVERY, APF_UNLOCK -> APFP_SEND_DEV_NAME
            APF_AUTH -> {
                if(param.enc)
                    Base64.encode(param.password)
                else
                    param.name
            }
            else -> param.name
        }
        if (param.operation.contains(APF_DISCOVERY, APF_UNLOCK, APF_AUTH, APF_SETUP)) {
            val devName: String? = param.name
            sendData = (if (devName == null) null else addString(sendData, devName, 34)) ?: sendData
        }
        // パスワードの作成
        when (param.operation.toInt()) {
            APF_AUTH -> {
                if(param.enc.not()) {
                    val devName: String? = param.password
                    sendData =
                        (if (devName == null) null else addString(sendData, devName, 99)) ?: sendData
                }
            }
            APF_UNLOCK -> {
                val devName: String? = param.password
                sendData = (if (devName == null) null else addString(sendData, devName, 99)) ?: sendData
            }
            APF_SETUP -> {
                param.password?.let { set_Password(sendData, it, 99) }
            }
        }
        // 終端コード
        sendData = addString(sendData, APFP_SIGNATURE, 115)
        return sendData
    }

    /**
     * XIDの作成
     *
     * @param data パケットのバイト列
     * @return 変更したパケットのバイト列
     */
    private fun set_xid(data: ByteArray): ByteArray {
        for (i in 1..4) {
            data[i] = (Random().nextInt(256) - 128).toByte()
        }
        return data
    }

    /**
     * appMacの作成
     *
     * @param sendData パケットのバイト列
     * @param param APFPで送信するパラメータ
     * @param n パケットのindex
     * @return 変更したパケットのバイト列
     */
    private fun set_appMac(sendData: ByteArray, param: SendParam, n: Int): ByteArray {
        return if (param.operation.contains(APF_AUTH, APF_SETUP, APF_UNLOCK) && param.appMac != null)
            set_Mac(sendData, param.appMac, n)
        else
            sendData
    }

    /**
     * MACの作成
     *
     * @param sendData パケットのバイト列
     * @param strMac MACアドレス
     * @param n パケットのindex
     * @return 変更したパケットのバイト列
     */
    private fun set_Mac(sendData: ByteArray, strMac: String, n: Int): ByteArray {
        var i1 = 0
        var ss: Array<out String?> = arrayOfNulls<String>(6)
        if (strMac.indexOf(':') >= 0) {
            val regex = ":".toRegex()
            ss = regex.split(strMac, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        } else if (strMac.indexOf('.') >= 0) {
            val regex = "\\.".toRegex()
            ss = regex.split(strMac, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        }
        for (s in ss) {
            if (s != null) {
                sendData[i1 + n] = tranceByte(s)
                ++i1
            }
        }
        return sendData
    }

    /**
     * パスワードの作成
     *
     * @param sendData パケットのバイト列
     * @param strPass パスワード
     * @param n パケットのindex
     * @return 変更したパケットのバイト列
     */
    private fun set_Password(sendData: ByteArray, strPass: String, n: Int): ByteArray {
        for (i1 in 0 until minOf(16, strPass.length / 2)) {
            val i2 = i1 * 2
            val i3 = (i1 + 1) * 2
            val s: String = strPass.substring(i2, i3)
            sendData[i1 + n] = tranceByte(s)
        }
        return sendData
    }

    /**
     * IPアドレス/サブネットマスク/デフォルトゲートウェイを格納
     *
     * @param sendData パケットのバイト列
     * @param strAddr アドレス
     * @param n パケットのindex
     * @return 変更したパケットのバイト列
     */
    private fun set_addr(sendData: ByteArray, strAddr: String, n: Int): ByteArray {
        val regex = Regex("\\.")
        val ss = regex.split(strAddr, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in 0..3) sendData[i + n] = ss[i].toInt().toByte()
        return sendData
    }

    /**
     * 16進数文字列の先頭2文字をバイトに変換
     *
     * @param s 変換したい文字列
     * @return 変換したバイト
     */
    private fun tranceByte(s: String): Byte {
        val substring = s.substring(0, 2)
        return Integer.parseInt(substring, 16).toByte()
    }

    /**
     * 文字列をUTF-8のバイト列にしてパケットに格納
     *
     * @param data パケットのバイト列
     * @param str 対象文字列
     * @param offset 格納位置
     * @return 変更したパケットのバイト列
     */
    private fun addString(data: ByteArray, str: String, offset: Int): ByteArray {
        var i = 0
        str.toByteArray().forEach {
            data[offset + i] = it
            ++i
        }
        return data
    }

    /**
     * パケットの転送
     *
     * @param sendBuffer 送信するパケットのバイト列
     */
    private fun send(sendBuffer: ByteArray) {
        // ブロードキャストアドレスは255.255.255.255
        val address = InetSocketAddress(System.getProperty("magicalfinder.broadcast", "255.255.255.255"), port)
        try {
            // 送信パケットを生成
            val packet = DatagramPacket(sendBuffer, 0, sendBuffer.size, address)
            // ソケットを作成
            DatagramSocket().use { socket ->
                socket.reuseAddress = true
                socket.broadcast = true
                // パケットを送信
                socket.send(packet)
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * パケットを送信する(Overload)
     *
     */
    fun sendPacket() {
        sendPacket(0, null, null, false)
    }

    /**
     * パケットを送信する(Overload)
     *
     * @param apfp_op 種別
     */
    fun sendPacket(apfp_op: Byte) {
        sendPacket(apfp_op, null, null, false)
    }

    /**
     * パケットを送信する(Overload)
     *
     * @param apfp_op 種別
     * @param strDevMac デバイスのMACアドレス
     */
    fun sendPacket(apfp_op: Byte, strDevMac: String?) {
        sendPacket(apfp_op, strDevMac, null, false)
    }

    /**
     * パケットを送信する(Overload)
     *
     * @param apfp_op 種別
     * @param strDevMac デバイスのMACアドレス
     * @param strPass パスワード
     */
    fun sendPacket(apfp_op: Byte, strDevMac: String?, strPass: String?) {
        sendPacket(apfp_op, strDevMac, strPass, false)
    }

    companion object {
        /**
         * デバイス検索
         */
        private const val APF_DISCOVERY = 0
        /**
         * IPセットアップ
         */
        private const val APF_SETUP = 2
        /**
         * 認証
         */
        private const val APF_AUTH = 3
        /**
         * ロック解除
         */
        private const val APF_UNLOCK = 4
        /**
         * 詳細情報の問い合わせ
         */
        private const val APF_QUERY_ADVANCED_DATA = 8

        /**
         * 送信するポート番号
         */
        private const val DEFAULT_PORT = 51065

        /**
         * パケットの長さ
         */
        private const val BUFSIZE = 132

        /**
         * PCから送信するときのデバイス名
         */
        private const val APFP_SEND_DEV_NAME = "FROM-PC"

        /**
         * 終端コード
         */
        private const val APFP_SIGNATURE = "IO-DATA"
    }
}

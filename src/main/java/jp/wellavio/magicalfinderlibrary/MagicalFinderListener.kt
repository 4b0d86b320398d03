package jp.wellavio.magicalfinderlibrary

/**
 * Receives each newly found device; cancelling delivers neither error nor complete.
 */
interface MagicalFinderListener {
    fun findDevice(deviceReceiveData: DeviceReceiveData)
    fun error(e:Throwable)
    fun complete()
}

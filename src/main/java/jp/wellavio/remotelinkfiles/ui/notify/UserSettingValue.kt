/*
 * Realm-persisted notification record that can also be serialized. It is identified by its key
 * field. Fields are private and reached through explicit getters and setters. The init block gives
 * every string an empty default and sets type to the value of EventType.OTHER.
 */
package jp.wellavio.remotelinkfiles.ui.notify

import androidx.annotation.Keep

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import java.io.Serializable

/**
 * Realm requires model classes to be open so that it can generate proxy subclasses.
 */
@Keep
open class UserSettingValue() : RealmObject(), Serializable {

    /**
     * As the primary key, key must be distinct among all stored records of this class.
     */
    @PrimaryKey
    private var key: String?= null
    private var NASID: String? = null
    private var date: String? = null
    private var title: String? = null
    private var msg: String? = null
    /**
     * Realm does not persist this field, so url exists only on the in-memory instance.
     */
    @Ignore
    private var url: String = ""
    private var type: Int = 0
    private var isOpen: Boolean = false

    init {
        key = ""
        NASID = ""
        date = ""
        title = ""
        msg = ""
        this.url = ""
        type = EventType.OTHER.value
    }

    /**
     * Getters return nullable strings because these columns are declared nullable, while the
     * setters accept only non-null values.
     */
    fun getKey(): String? {
        return key
    }

    fun setKey(key: String) {
        this.key = key
    }

    fun getNASID(): String? {
        return NASID
    }

    fun setNASID(nASID: String) {
        this.NASID= nASID
    }

    fun getDate(): String? {
        return date
    }

    fun setDate(date: String) {
        this.date = date
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun getMsg(): String? {
        return msg
    }

    fun setMsg(msg: String) {
        this.msg = msg
    }

    fun getUrl(): String {
        return url
    }

    fun setUrl(url: String) {
        this.url = url
    }


    fun getType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun isOpen(): Boolean {
        return isOpen
    }

    /**
     * The read-or-unread style flag starts as false for every new instance.
     */
    fun setOpen(open: Boolean) {
        isOpen = open
    }

}

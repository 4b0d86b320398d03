/*
 * Event kinds, each with an integer code from 0 to 6 and a Japanese display label.
 */
package jp.wellavio.remotelinkfiles.ui.notify

enum class EventType(val value : Int, val str : String ) {
    INFO(0, "情報"),
    PROGRESS(1, "進捗"),
    RETURN(2,"復帰"),
    WARNING(3, "警告"),
    ERROR(4,"エラー" ),
    ASSERT(5, "致命的エラー"),
    OTHER(6,"その他");
}

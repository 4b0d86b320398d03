/*
 * Holds the result code parsed from a NotesNotification reply, -1 until set.
 */
package jp.co.wellavio.touclientlibrary.broker;

/**
 * NotesNotification の解析結果
 */
public class BrokerNotesNotificationInfo {
	protected int _resultCode = -1;

	public BrokerNotesNotificationInfo() {
	}

	public int getResultCode() {
		return _resultCode;
	}

	public void setResultCode(int resultCode) {
		_resultCode = resultCode;
	}
}

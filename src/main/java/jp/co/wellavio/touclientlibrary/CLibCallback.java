package jp.co.wellavio.touclientlibrary;

/**
 * @class CLibCallback
 * @brief RelayLink Client Library callback. Codes 0 to 49999 arrive through callbackCLibStatus,
 * codes of 50000 and up through callbackCLibError (TouClientCore.execCallbackWithLog).
 */
public abstract class CLibCallback
{
	public CLibCallback()
	{
	}

	/**
	 * @brief Status notice, e.g. ST_STANDBY (10001) with the local port list as object.
	 */
	public abstract void callbackCLibStatus( CLibCallbackParam param );

	/**
	 * @brief Error notice, e.g. ERR_BROKER_GET_ROUTE (50201) with the broker's result code as object.
	 */
	public abstract void callbackCLibError( CLibCallbackParam param );
}

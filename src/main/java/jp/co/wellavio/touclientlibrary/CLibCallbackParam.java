package jp.co.wellavio.touclientlibrary;

/**
 * @class CLibCallbackParam
 * @brief RelayLink Client Library Callback Parameter class
 */
public class CLibCallbackParam
{
	/**
	 * @fn CLibCallbackParam()
	 * @brief Default constructor.
	 */
	public CLibCallbackParam()
	{
	}

	/**
	 * @fn CLibCallbackParam( int code )
	 * @brief Constructor.
	 */
	public CLibCallbackParam( int code )
	{
		this.code = code;
	}

	/**
	 * @fn CLibCallbackParam( int code, String pinCode )
	 * @brief Constructor.
	 */
	public CLibCallbackParam( int code, String pinCode )
	{
		this.code = code;
		this.pinCode = pinCode;
	}

	/**
	 * @fn CLibCallbackParam( int code, String pinCode, int routing )
	 * @brief Constructor.
	 */
	public CLibCallbackParam( int code, String pinCode, int routing )
	{
		this.code = code;
		this.pinCode = pinCode;
		this.routing = routing;
	}

	/**
	 * @fn CLibCallbackParam( int code, String pinCode, int routing, Object object )
	 * @brief Constructor.
	 */
	public CLibCallbackParam( int code, String pinCode, int routing, Object object )
	{
		this.code = code;
		this.pinCode = pinCode;
		this.routing = routing;
		this.object = object;
	}

	/**
	 * @fn int getCode()
	 * @brief メンバーcodeの取得
	 */
	synchronized public int getCode()
	{
		// Each accessor reads or writes one field, so synchronized gives no atomicity across
		// several getter calls.
		return code;
	}

	/**
	 * @fn void setCode( int code )
	 * @brief メンバーcodeの設定
	 */
	synchronized public void setCode( int code )
	{
		this.code = code;
	}

	/**
	 * @fn String getPinCode()
	 * @brief メンバーpinCodeの取得
	 */
	synchronized public String getPinCode()
	{
		return pinCode;
	}

	/**
	 * @fn void setPinCode( String pinCode )
	 * @brief メンバーpinCodeの設定
	 */
	synchronized public void setPinCode( String pinCode )
	{
		this.pinCode = pinCode;
	}

	/**
	 * @fn int getRouting()
	 * @brief メンバーroutingの取得
	 */
	public int getRouting()
	{
		// Unlike the other accessors, these are not synchronized; routing is volatile, so each
		// single read or write is still seen by other threads.
		return routing;
	}

	/**
	 * @fn void setRouting( int routing )
	 * @brief メンバーroutingの設定
	 */
	public void setRouting( int routing )
	{
		this.routing = routing;
	}

	/**
	 * @fn Object getObject()
	 * @brief メンバーobjectの取得
	 */
	synchronized public Object getObject()
	{
		return object;
	}

	/**
	 * @fn void setObject( Object object )
	 * @brief メンバーobjectの設定
	 */
	synchronized public void setObject( Object object )
	{
		this.object = object;
	}

	/**
	 * With the no-argument constructor, code stays -1, pinCode and object stay null and routing
	 * stays 0 until a setter runs.
	 */
	protected volatile int code = -1;
	protected volatile String pinCode = null;
	protected volatile int routing = 0; // CLibConstats.CLIB_ROUTE_XXXXXXX
	protected volatile Object object = null;
}

/*
 * Holds process-wide platform and application facts in static fields. The static block detects the
 * OS from os.name and java.vm.name. On Android it reads the library version from a BuildConfig
 * class and the device model from android.os.Build; elsewhere it takes the version from the
 * package manifest. setAppContext stores an Android context once, then uses reflection on
 * PackageManager to fill the app name and version, so APP_NAME and APP_VERSION stay empty until
 * that succeeds. Every Android class is reached by reflection, so this class also loads on desktop
 * JVMs.
 */
package jp.co.wellavio.touclientlibrary;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class TouClientLibrary_Config
{
	/***************************************************/
	/**
		@fn public static Object getAppContext()
		@brief	AppContextの取得.
	 */
	/***************************************************/
	public static Object getAppContext()
	{
		return _AppContext;
	}

	/***************************************************/
	/**
		@fn public static boolean setAppContext( Object appContext )
		@brief	AppContextの設定.
	 */
	/***************************************************/
	public static boolean setAppContext( Object appContext )
	{
		boolean bReturn = false;

		// Off Android, or with a null context, nothing is stored and false is returned.
		if ( IS_ANDROID() == false || appContext == null )
		{
			return bReturn;
		}

		// The context is stored only once; a later call returns false but can still fill the app
		// name if it is still empty.
		if ( _AppContext == null )
		{
			try
			{
				Class context_class  = Class.forName( "android.content.Context" );
				ClassLoader loader = appContext.getClass().getClassLoader();
				// Compares the Context class seen through the object's own loader with the one
				// loaded here, and keeps the object only when they are the same class.
				if ( loader.loadClass( "android.content.Context" ) == context_class )
				{
					_AppContext = appContext;
					bReturn = true;
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		// Runs after a successful store, or on a repeat call whose earlier lookup left _APP_NAME
		// empty.
		if ( _AppContext != null && _APP_NAME.isEmpty() )
		{
			/// アプリ名とバージョンを取得
			try
			{
				Class context_class  = Class.forName( "android.content.Context" );
				Class pm_class       = Class.forName( "android.content.pm.PackageManager" );
				Class app_info_class = Class.forName( "android.content.pm.ApplicationInfo" );
				Class package_info_class = Class.forName( "android.content.pm.PackageInfo" );

				Method getPackageName          = context_class.getMethod( "getPackageName" );
				Method getPackageManager       = context_class.getMethod( "getPackageManager" );
				Method getPackageInfo          = null;
				Method getInstalledApplications= null;
				Method loadLabel               = null;

				String strPackageName = (String)getPackageName.invoke( _AppContext );

				// The overload is chosen by parameter type names, getPackageInfo(String, int) and
				// getInstalledApplications(int); other overloads are skipped, and the loop ends
				// once both are found.
				Method []methodList = pm_class.getMethods();
				for ( int i = 0 , max = methodList.length ; i < max ; i ++ ) 
				{
					Method method = methodList[i];
					Class []typeList = method.getParameterTypes();
					if ( getPackageInfo == null && method.getName().equals( "getPackageInfo" ) )
					{
						/// 2引数のgetPackageInfo( String, int )を検索
						if ( 2 == typeList.length )
						{
							if ( typeList[0].getName().equals( "java.lang.String" ) && typeList[1].getName().equals( "int" ) )
							{
								getPackageInfo = method;
							}
						}
					}
					if ( getInstalledApplications == null && method.getName().equals( "getInstalledApplications" ) )
					{
						if ( 1 == typeList.length )
						{
							if ( typeList[0].getName().equals( "int" ) )
							{
								getInstalledApplications = method;
							}
						}
					}
					if ( getPackageInfo != null && getInstalledApplications != null )
					{
						break;
					}
				}
				methodList = app_info_class.getMethods();
				for ( int i = 0 , max = methodList.length ; i < max ; i ++ ) 
				{
					Method method = methodList[i];
					Class []typeList = method.getParameterTypes();
					// getMethods includes inherited public methods, so loadLabel(PackageManager)
					// is found even if ApplicationInfo inherits it.
					if ( method.getName().equals( "loadLabel" ) )
					{
						if ( 1 == typeList.length )
						{
							if ( typeList[0].getName().equals( "android.content.pm.PackageManager" ) )
							{
								loadLabel = method;
								break;
							}
						}
					}
				}

				/// getPackageInfoが無い場合は何もしない
				if ( getPackageInfo == null )
				{
					// Returning here leaves the app name and version empty, while bReturn still
					// reports whether the context was stored.
					return bReturn;
				}

				Object pm = getPackageManager.invoke( _AppContext );
				// GET_META_DATA is a static field, so getInt ignores the pm argument; its value
				// becomes the flags for getPackageInfo.
				Field getInt = pm_class.getField( "GET_META_DATA" );
				Object obj_GET_META_DATA = getInt.getInt( pm );
				Object pi = getPackageInfo.invoke(
					pm,
					strPackageName,
					obj_GET_META_DATA
				);

				/// アプリの表示名を取得
				if ( getInstalledApplications != null && loadLabel != null )
				{
					/// インストールアプリの走査
					List<?> pkgList = (List<?>)getInstalledApplications.invoke(
						pm,
						0
					);
					try
					{
						// Each installed ApplicationInfo's packageName is compared to this app's,
						// and the label of the match becomes _APP_NAME. Failures are swallowed so
						// the fallback below still runs.
						for ( Object info : pkgList )
						{
							/// packageNameを取得し、合致するものを選ぶ
							Field pName = app_info_class.getField( "packageName" );
							String n = (String)pName.get( info );
							if ( n.equals( strPackageName ) )
							{
								_APP_NAME = loadLabel.invoke( info ).toString();
								break;
							}
						}
					}
					catch ( Exception e )
					{
					}
				}

				//############################################################
				/// 失敗したときはpackageNameを入れる
				//############################################################
				if ( _APP_NAME.isEmpty() )
				{
					// For example, when no label was found, _APP_NAME becomes the package name
					// itself.
					_APP_NAME = strPackageName;
				}

				// Formats versionName followed by versionCode in parentheses; versionName "2.0"
				// with versionCode 5 gives "2.0(5)".
				_APP_VERSION = (String)package_info_class.getField( "versionName" ).get( pi ) +
								"(" +
								package_info_class.getField( "versionCode" ).getInt( pi ) +
								")";
			}
			catch ( Exception e1 )
			{
				e1.printStackTrace();
			}

		}
		return bReturn;
	}

	/***************************************************/
	/**
		@fn public static String RL3_VERSION()
		@brief	バージョンの取得.
	 */
	/***************************************************/
	public static String RL3_VERSION()
	{
		return _RL3_VERSION;
	}

	/***************************************************/
	/**
		@fn public static String RL3_BUILD_DATE()
		@brief	ビルド日付の取得.
	 */
	/***************************************************/
	public static String RL3_BUILD_DATE()
	{
		return _RL3_BUILD_DATE;
	}

	/***************************************************/
	/**
		@fn public static String APP_NAME()
		@brief	アプリケーション名の取得.
	 */
	/***************************************************/
	public static String APP_NAME()
	{
		return _APP_NAME;
	}

	/***************************************************/
	/**
		@fn public static String APP_VERSION()
		@brief 	アプリケーションのバージョンの取得.
	 */
	/***************************************************/
	public static String APP_VERSION()
	{
		///调用setAppContext后，可取得正确的值
		return _APP_VERSION;
	}

	/***************************************************/
	/**
		@fn public static boolean IS_ANDROID()
		@brief Android判定.
	 */
	/***************************************************/
	public static boolean IS_ANDROID()
	{
		return _IS_ANDROID;
	}

	/***************************************************/
	/**
		@fn public static boolean IS_WINDOWS()
		@brief Windows判定.
	 */
	/***************************************************/
	public static boolean IS_WINDOWS()
	{
		return _IS_WINDOWS;
	}

	/***************************************************/
	/**
		@fn public static boolean IS_MACOS()
		@brief MacOS判定.
	 */
	/***************************************************/
	public static boolean IS_MACOS()
	{
		return _IS_MACOS;
	}

	/***************************************************/
	/**
		@fn public static String HW_MODEL()
		@brief ハードウェアのモデル名の取得.
	 */
	/***************************************************/
	public static String HW_MODEL()
	{
		return _HW_MODEL;
	}

	///////////////////////////////////////////////////////////////////////
	//ログ関連設定
	//
	//TRACE
	//等のログを出力する場合にtrue,出力しない場合はfalseに設定
	//
	///////////////////////////////////////////////////////////////////////
	public static final boolean TRACE = false;
	public static final boolean USE_NEW_CS_API = true;
	public static final boolean USE_SEND_CS_LOG = true;
	public static final boolean VERIFY_SERVER_CERTIFICATE = true;

	/**
	 * Set only by the static block. At most one becomes true, and a plain Linux JVM leaves all
	 * three false.
	 */
	private static boolean _IS_ANDROID;
	private static boolean _IS_WINDOWS;
	private static boolean _IS_MACOS;

	//############################################
	/**
	 * プロジェクトに直接設定
	 */
	//############################################
	private static String _RL3_VERSION = "1.2.7(39)";

	private static String _RL3_BUILD_DATE = "";

	/**
	 * Only setAppContext fills the context, app name and app version; _HW_MODEL is set by the
	 * static block on Android.
	 */
	private static Object _AppContext = null;
	private static String _APP_NAME = "";
	private static String _APP_VERSION = "";
	private static String _HW_MODEL = "";

	/**
		@fn static
		@brief 静的初期化
	 */
	static
	{
		try
		{
			// indexOf matches substrings, so any os.name containing "Linux" counts, and Android is
			// then told apart by "Dalvik" in java.vm.name. A null os.name throws inside the try
			// and leaves all flags false.
			String osName = System.getProperty( "os.name" );

			//////////////////////////////////////////////////////////////////
			/// ANDROID
			if ( -1 != osName.indexOf( "Linux" ) )
			{
				_IS_ANDROID = ( -1 != System.getProperty( "java.vm.name", "" ).indexOf( "Dalvik" ) ? true : false );
			}
			//////////////////////////////////////////////////////////////////
			/// Windows
			else if ( -1 != osName.indexOf( "Windows" ) )
			{
				_IS_WINDOWS = true;
			}
			//////////////////////////////////////////////////////////////////
			/// MacOSX
			else if ( -1 != osName.indexOf( "Mac" ) )
			{
				_IS_MACOS = true;
			}
		}
		catch ( Exception e )
		{
		}

		//############################################
		/// 自プロジェクトの情報を取得
		//############################################
		String versionName = "";
		int versionCode = 0;
		// If no Package object is available, every version lookup below is skipped and
		// _RL3_VERSION keeps its literal value.
		Package appPackage = null; /// 初期としてはnullを設定
		try
		{
			appPackage = Package.getPackage( "jp.co.wellavio.touclientlibrary" );
		}
		catch ( NullPointerException ex )
		{
		}
		if ( appPackage != null )
		{
			//////////////////////////////////////////////////////////////////
			/// ANDROID
			if ( _IS_ANDROID )
			{
				/// バージョン情報取得
				try
				{
					Field f;
					// Each BuildConfig field is read separately, so a missing one keeps its
					// default; for example, only VERSION_CODE 7 gives "(7)".
					Class<?> c = Class.forName( appPackage.getName() + ".BuildConfig" );
					try
					{
						f = c.getField( "VERSION_CODE" ); 
						versionCode = f.getInt( c );
					}catch ( Exception e ){}

					try
					{
						f = c.getField( "VERSION_NAME" );
						versionName = (String)f.get( c ); 
					}catch ( Exception e ){}
					_RL3_VERSION = versionName + "(" + versionCode + ")";
				}
				catch ( ClassNotFoundException e )
				{
					/// 自プロジェクトにBuildConfigが無い場合はバージョンを変更しない
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}

				//############################################################
				/// Android.os.Buildに依存するためリフレクションを使用
				//############################################################
				try
				{
					Class<?> cls = Class.forName( "android.os.Build" );
					try
					{
						// MODEL is static, so the argument to get is ignored; any failure leaves
						// _HW_MODEL empty.
						_HW_MODEL = (String)cls.getField( "MODEL" ).get( cls );
					}
					catch ( Exception e1 )
					{
					}
				}
				catch ( ClassNotFoundException e1 )
				{
				}
				catch ( Exception e1 )
				{
					e1.printStackTrace();
				}
			}
			else
			{
				/// バージョン情報取得
				_RL3_VERSION = ( null != appPackage.getImplementationVersion() ? appPackage.getImplementationVersion() : versionName );
			}
		}
	}
}

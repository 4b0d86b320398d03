/*
 * Debug print helpers that write to standard output only when the compile-time flag sDebugFlg is
 * true. While it is false, every call does nothing and String.format is never run.
 */
package jp.co.wellavio.touclientlibrary;

public class LogUtil
{
	public static final boolean sDebugFlg = false;

	public static void System( String msg )
	{
		if ( sDebugFlg )
		{
			java.lang.System.out.println( msg );
		}
	}

	public static void Tracef( String format, Object... args )
	{
		if ( sDebugFlg )
		{
			String msg = String.format( format, args );
			java.lang.System.out.println( msg );
		}
	}

	public static void Printf( String format, Object... args )
	{
		if ( sDebugFlg )
		{
			String msg = String.format( format, args );
			java.lang.System.out.print( msg );
			java.lang.System.out.println( "" );
		}
	}
}

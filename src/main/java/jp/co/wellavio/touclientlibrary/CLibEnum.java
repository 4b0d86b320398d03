/*
 * Defines two enums whose constants each carry a fixed string code. toString returns that code
 * instead of the constant name, so anything that formats these enums emits the code.
 * EncryptionScheme adds two linear lookups over values() that match a string against those codes.
 */
package jp.co.wellavio.touclientlibrary;

/**
 * @class CLibEnum
 * @brief RelayLink ClientLibrary Enum class
 */
public class CLibEnum
{
    /**
     * @enum CommunicationType
     * @brief 通信プロトコル
     */
    public enum CommunicationType
    {
        /**
         * toString returns this code rather than the name, so string concatenation yields "0" for
         * HTTP and "1" for HTTPS.
         */
        HTTP	( "0" ),
        HTTPS	( "1" );

        private final String value;

        CommunicationType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return this.value;
        }
    }

    /**
     * @enum EncryptionScheme
     * @brief 暗号化方式
     */
    public enum EncryptionScheme
    {
        /**
         * Codes are not contiguous: "1" matches no constant, so isEnumExist("1") is false and
         * convertEncryptionScheme("1") returns null.
         */
        NONE	( "0" ),
        BASE64	( "2" ),
        XOR		( "3" );

        private final String value;

        EncryptionScheme( String value )
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return this.value;
        }

        /**
         * @fn static boolean isEnumExist( String value )
         * @brief enumで指定した値を持つenumが存在するか否か
         */
        public static boolean isEnumExist( String value )
        {
            EncryptionScheme[] array = EncryptionScheme.values();
            for ( EncryptionScheme scheme : array )
            {
                // equals is called on the constant's code, so a null argument just fails to match
                // and the method returns false rather than throwing.
                if ( scheme.toString().equals( value ) )
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * @fn static EncryptionScheme convertEncryptionScheme( String value )
         * @brief 暗号化方式の文字列からenumに変換して返す
         */
        public static EncryptionScheme convertEncryptionScheme( String value )
        {
            // Stays null when no code matches, so callers must check the result; for example "3"
            // returns XOR and "x" returns null.
            EncryptionScheme scheme = null;

            EncryptionScheme[] array = EncryptionScheme.values();
            for ( EncryptionScheme e : array )
            {
                if ( e.toString().equals( value ) )
                {
                    scheme = e;
                    break;
                }
            }

            return scheme;
        }
    }
}

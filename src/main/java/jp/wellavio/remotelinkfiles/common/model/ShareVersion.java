/*
 * Carries a payload version as a string, defaulting to the current constant 1, and the exception
 * raised when a payload's version is higher.
 */
package jp.wellavio.remotelinkfiles.common.model;

import java.io.Serializable;

public class ShareVersion implements Serializable{

    public static final int SHARE_MODEL_VERSION = 1;

    /**
     * version値をSHARE_MODEL_VERSIONよりも大きくするとOldVersionExceptionが投げられる
     */
    public String version = String.valueOf(SHARE_MODEL_VERSION);

    public static class OldVersionException extends Exception {}

}

/*
 * Holds flavor and branch-name strings and answers flavor questions by comparing fixed literals
 * with these fields. The fields are public static and not final, so the answers change if other
 * code reassigns them.
 */
package jp.wellavio.remotelinkfiles.utils;

public class DebugUtils {

    public static String FLAVOR_DEV = "dev";
    public static String FLAVOR_PRODUCT = "product";
    public static String FLAVOR_CHECK = "check";
    public static String FLAVOR_GENIC = "genic";
    public static String FLAVOR_RLF = "remotelinkfiles";
    private static String GIT_BRANCH_RLF = "rlf";
    private static String GIT_BRANCH_GENIC = "pg";

    /**
     * With the initial values, "product" equals FLAVOR_PRODUCT, so this returns true, while
     * isGenic and isDevFlavor return false.
     */
    public static boolean isReleaseBuild(){
        if ("product".equals(FLAVOR_PRODUCT)){
            return true;
        }
        return  false;
    }

    public static boolean isGenic(){
        if ("remotelinkfiles".equals(FLAVOR_GENIC)){
            return true;
        }
        return  false;
    }

    public static boolean isDevFlavor(){
        if("product".equals(FLAVOR_DEV)){
            return true;
        }
        return false;
    }

    public static boolean isCheckFlavor(){
        // This uses endsWith, not equals, and "product" does not end with "check", so it returns
        // false by default.
        if("product".endsWith(FLAVOR_CHECK)){
            return true;
        }
        return false;
    }

    public static boolean isProductFlavor(){
        if ("product".endsWith(FLAVOR_PRODUCT)){
            return  true;
        }
        return false;
    }

    /**
     * By default only the second check applies, since FLAVOR_GENIC is "genic"; the branch string
     * holds no "rlf", so this returns false.
     */
    public static boolean checkCorrectFlavorForGitBranch(){
        // Branch the build was made from
        String gitBranch = "release/2.6.3";

        if (FLAVOR_GENIC.equals("remotelinkfiles") && !gitBranch.contains(GIT_BRANCH_GENIC)){
            return false;
        }
        if(FLAVOR_RLF.equals("remotelinkfiles") && !gitBranch.contains(GIT_BRANCH_RLF)){
            return false;
        }
        return true;
    }
}

/*
 * Names the request kinds that LandiskCgiRequest passes to LandiskCgiResult alongside a call or
 * response.
 */
package jp.wellavio.remotelinkfiles.command.landiskcgi;

/**
 * RL3 CGI Consts
 */

public class LandiskCgiConsts {
    public enum RequestType {
        check_init,
        check_current,
        regist_new,
        get_key,
        remoteui_logoff,
        remoteui
    }
}

/*
 * Body for the auth command: a request element with type auth and a user child holding domain,
 * name, password, client id and key. Unlike the other requests, it has no session attribute.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import jp.wellavio.rapscommunicatelib.request.data.auth.UserData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class AuthRequestData {

    @Attribute
    String type = "auth";
    @Element
    UserData user;

    /**
     * Same as the five-argument form with a null domain.
     */
    public void setUser(String name,
                        String password,
                        String clientid,
                        String key){

        setUser(null,
                name,
                password,
                clientid,
                key);
    }

    public void setUser(String domaim,
                        String name,
                        String password,
                        String clientid,
                        String key){
        // The UserData is created once and reused, so each call overwrites all five fields.
        if(user == null) {
            user = new UserData();
        }
        user.domain = domaim;
        user.name = name;
        user.password = password;
        user.clientid = clientid;
        user.key = key;
    }
}

/*
 * Configures InformationBase for the opt-in/opt-out terms screen, with its own preference file,
 * JSON keys, once key, captions and offline URL. The constructors that take a Context call
 * initialize after super, so these values replace the base defaults, and the app name is resolved
 * before they are set. The no-argument constructor leaves them unset, and deserialization restores
 * them through the inherited readExternal.
 */
package jp.wellavio.appinformation;

import android.content.Context;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Subclasses InformationBase without adding fields, so its serialized form is the base class's
 * form.
 */
public class TermsInformationOptInOut extends InformationBase implements Externalizable{
    public TermsInformationOptInOut(Context context) {
        super(context);
        initialize();
    }

    public TermsInformationOptInOut(Context context, String AppName) {
        super(context, AppName);
        initialize();
    }

    private void initialize(){
        // A separate preference file keeps this screen's history apart from the plain terms screen
        // and lets reset clear it alone.
        mPrefKey = "TermsOptInOutInfo";
        mJsonKeyId = "terms_optinout_id";
        mJsonKeyUrl = "terms_optinout_url";

        mOnceKey = "terms_optinout_once";

        mTitle = "利用規約";
        mNextCaption = "同意する";
        // Both buttons carry the agree caption.
        mExitCaption = "同意する";



        mOfflineUrl = "http://127.0.0.1:8055/appinformation/terms.html";
    }

    public TermsInformationOptInOut() {
        super();
    }

    /**
     * Only delegates to the base class, which defines the field order.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
    }
}

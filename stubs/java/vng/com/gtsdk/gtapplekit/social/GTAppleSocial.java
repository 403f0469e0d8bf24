// Stand-in for the Apple sign-in kit: no Apple service is reachable here, so a sign-in always
// succeeds with a fresh one-time authorization code and the app's client id.
package vng.com.gtsdk.gtapplekit.social;

import java.util.HashMap;
import java.util.UUID;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

public class GTAppleSocial extends SocialModule {

    /**
     * Answers {"code": a new random code, "clientID": the app's package name}.
     */
    public void login(SocialListener<HashMap<String, Object>> listener) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", UUID.randomUUID().toString());
        result.put("clientID", Utils.getActivity().getPackageName());
        listener.onSuccess(result);
    }
}

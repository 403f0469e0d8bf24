package vng.com.gtsdk;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;

/**
 * The social kits the game carries, by name. A name like "Apple" is the class
 * vng.com.gtsdk.gtapplekit.social.GTAppleSocial.
 */
public class GTSocialManager {
    public static final GTSocialManager shared = new GTSocialManager();
    /**
     * A plain HashMap, so register and getModule are meant for one thread.
     */
    private final HashMap<String, SocialModule> modules = new HashMap<>();

    /**
     * null when no kit of that name is registered.
     */
    public SocialModule getModule(String name) {
        return modules.get(name);
    }

    /**
     * A kit whose class is absent (or is no SocialModule) is skipped.
     */
    void register(String name) {
        // Only the package part is lowercased, so the class part keeps the name's case, e.g.
        // "Apple" gives GTAppleSocial.
        String className = "vng.com.gtsdk.gt" + name.toLowerCase() + "kit.social.GT" + name + "Social";
        try {
            // Needs a public constructor with no arguments; on failure any earlier kit of that
            // name stays in place.
            modules.put(name, (SocialModule) Class.forName(className).getConstructor().newInstance());
        } catch (Exception e) {
            Utils.printLog("Social module not found: " + className);
        }
    }
}

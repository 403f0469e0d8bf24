package vng.com.gtsdk.core.helper;

import vng.com.gtsdk.GTSDK;

public class AI {
    /**
     * Returns the string as given.
     */
    public static String prt(String s) {
        return s;
    }

    /**
     * Signs the values, joined with no separator, with the game's secret key.
     */
    public static String jdwp(String[] values) {
        StringBuilder data = new StringBuilder();
        for (String value : values) {
            data.append(value);
        }
        // Order matters and there is no separator, so {"ab","c"} and {"a","bc"} give the same
        // signature.
        return nH.e(GTSDK.shared.gameInfo.secrectKey, data.toString());
    }
}

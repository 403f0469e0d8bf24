/*
 * These tests check model parsing. GameInfo is checked for version source, ciam fields and
 * required gameID; UserInfo for the save, load and logout round trip and its store value; and
 * HexStringUtil for conversion both ways.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtpaymentkit.helper.HexStringUtil;

public class GtModelRulesTest extends GtBase {

    @Test
    public void gameInfoVersionCiamAndRequiredGameId() {
        String json = "{\"gameID\":\"g1\",\"gameVersion\":\"9.9\",\"ciam\":{\"clientId\":\"c1\",\"redirectUrl\":\"r1\"}}";
        GameInfo info = new GameInfo(json);
        // The JSON gives "9.9", but while the app package is installed the expected version is
        // "1.0.0_1".
        assertEquals("1.0.0_1", info.gameVersion);
        assertEquals("c1", info.ciamClientId);
        assertEquals("r1", info.ciamRedirectUrl);
        // Without a ciam object, ciamClientId stays null.
        assertNull(new GameInfo("{\"gameID\":\"g1\"}").ciamClientId);

        shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
        // Once the package is removed, the gameVersion from the JSON is used.
        assertEquals("9.9", new GameInfo(json).gameVersion);
        try {
            // JSON without gameID must make the constructor throw.
            new GameInfo("{\"gameVersion\":\"9.9\"}");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void userInfoStoreSaveLoadAndLogout() {
        // The display name holds escaped quotes and a backslash, so the save and load round trip
        // must keep them. lastUpdateSession 5 comes back as 5.0, and map "true" becomes the
        // boolean true.
        String json = "{\"userId\":\"u1\",\"displayName\":\"Ann \\\"A\\\\B\\\"\",\"sessionId\":\"s1\",\"type\":3,\"lastUpdateSession\":5,"
                + "\"map\":\"true\",\"store\":0}";
        UserInfo user = new UserInfo(json);
        assertEquals(Store.GOOGLE_PLAY, user.store);
        user.save();
        UserInfo loaded = GTSDK.currentUserInfo();
        assertEquals("u1", loaded.userId);
        assertEquals("Ann \"A\\B\"", loaded.displayName);
        assertEquals("s1", loaded.sessionId);
        assertEquals(3, loaded.type);
        assertEquals(5.0, loaded.lastupdateSession, 0);
        assertTrue(loaded.map);
        assertEquals(Store.GOOGLE_PLAY, loaded.store);
        GTLoginManager.logout(activity);
        assertNull(GTSDK.currentUserInfo());

        // A user saved with type 5 is still the current user after logout, unlike the type 3 user
        // above.
        new UserInfo(json.replace("\"type\":3", "\"type\":5")).save();
        GTLoginManager.logout(activity);
        assertEquals("u1", GTSDK.currentUserInfo().userId);
        try {
            // Store value 0 maps to GOOGLE_PLAY; value 1 must be rejected with an exception.
            new UserInfo(json.replace("\"store\":0", "\"store\":1"));
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void hexStringRoundTrip() {
        // The bytes cover 0, the 0x7f/0x80 sign boundary and 0xff. Output is lowercase hex, and
        // uppercase input is accepted.
        byte[] raw = {0, 1, 0x3f, 0x7f, (byte) 0x80, (byte) 0xff};
        assertEquals("00013f7f80ff", HexStringUtil.byteArrayToHexString(raw));
        assertArrayEquals(raw, HexStringUtil.hexStringToByteArray("00013F7F80FF"));
    }
}

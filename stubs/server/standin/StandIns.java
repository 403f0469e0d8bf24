/*
 * Starts the stand-ins for the game's servers on loopback, once per class loader, and hands
 * them to tests: XG auth (18081), XG recharge (18082), GT user / billing / promo / support (18083)
 * and questionnaire (18084). It stands in for nothing itself.
 */
package standin;

import java.io.IOException;

public final class StandIns {
    private static XgAuthServer xgAuth;
    private static XgRechargeServer xgRecharge;
    private static GtServer gt;
    private static QuestionnaireServer questionnaire;

    private StandIns() {
    }

    /**
     * Starts the four servers; later calls do nothing. Fails with IllegalStateException when a
     * port is taken (for instance by a copy of these classes in another class loader).
     */
    public static synchronized void startAll() {
        if (questionnaire != null) {
            return;
        }
        try {
            XgAuthServer auth = new XgAuthServer();
            auth.start();
            xgAuth = auth;
            XgRechargeServer recharge = new XgRechargeServer();
            recharge.start();
            xgRecharge = recharge;
            GtServer gtServer = new GtServer(recharge);
            gtServer.start();
            gt = gtServer;
            QuestionnaireServer qn = new QuestionnaireServer();
            qn.start();
            questionnaire = qn;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in servers on 127.0.0.1:18081-18084: " + e, e);
        }
    }

    public static synchronized XgAuthServer xgAuth() {
        return xgAuth;
    }

    public static synchronized XgRechargeServer xgRecharge() {
        return xgRecharge;
    }

    public static synchronized GtServer gt() {
        return gt;
    }

    public static synchronized QuestionnaireServer questionnaire() {
        return questionnaire;
    }

    /** Clears the state of every started server (users, orders, activations, settings...). */
    public static synchronized void reset() {
        if (xgAuth != null) {
            xgAuth.reset();
        }
        if (xgRecharge != null) {
            xgRecharge.reset();
        }
        if (gt != null) {
            gt.reset();
        }
        if (questionnaire != null) {
            questionnaire.reset();
        }
    }
}

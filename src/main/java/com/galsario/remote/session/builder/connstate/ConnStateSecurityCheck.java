/*
 * Decides whether building a session may go past a credential check, using flags on the server
 * bean and fields of the session request. connect calls start, picks a boolean result through
 * nested flag checks, records an auth error on the context when the result is false, and passes
 * the result to stop. isAuthSkipped is consulted only when hasForceAuthBit16 is set. cancel and
 * the three tracking hooks do nothing beyond logging.
 */
package com.galsario.remote.session.builder.connstate;

import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.tracking.ConnectRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateSecurityCheck extends ConnState {
    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    public ConnStateSecurityCheck(ConnStateListener listener) {
        super(listener);
    }

    @Override
    public void connect(final SessionBuildContext ctx) {
        logger.trace("");
        start(ctx);
        boolean ret = false;
        ServerBean bean = ctx.getServerBean();
        SessionConfig request = ctx.getSessionRequest();
        logger.trace("bean:{}", bean.toString());
        logger.trace("builderOption:{}", request);

        // With hasForceAuthBit16 set and the check skipped, one non-empty value is enough, either
        // the account or the password. Without a skip, the same empty-password rule as the outer
        // else branch applies.
        if (bean.hasForceAuthBit16()) {
            if (isAuthSkipped(ctx)) {
                if (!TextUtils.isEmpty(bean.getMacOsAcct()) || !TextUtils.isEmpty(bean.getMacOsPwd())) {
                    ret = true;
                } else {
                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_AUTH_NEED_OSC, null);
                }
            } else {
                // A password is demanded only when hasForceAuthBit5 is set and the session is not
                // a file transfer. For example, a FILE_TRANSFER request with an empty password
                // still passes.
                if (bean.hasForceAuthBit5() && request.sessionType != Session.SESSION_TYPE.FILE_TRANSFER &&
                        TextUtils.isEmpty(bean.getMacOsPwd())) {
                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_AUTH_EMPTY_PWD, null);
                } else {
                    ret = true;
                }
            }
        } else {
            if (bean.hasForceAuthBit5() && request.sessionType != Session.SESSION_TYPE.FILE_TRANSFER &&
                    TextUtils.isEmpty(bean.getMacOsPwd())) {
                ctx.setError(SessionBuilder.SessionBuilderError.ERROR_AUTH_EMPTY_PWD, null);
            } else {
                ret = true;
            }
        }
        stop(ctx, ret);
    }

    @Override
    public void cancel() {
        logger.trace("+, isIdle:{}", isIdle());
        logger.trace("-");
    }

    @Override
    protected void trackInfo(ConnectRecord tracking, ServerBean from) {
        //Nothing to do here
    }

    @Override
    protected void trackError(ConnectRecord tracking, SessionBuilder.SessionBuilderError error) {
        //Nothing to do here
    }

    @Override
    protected void trackSuccess(ConnectRecord tracking, ServerBean from) {
        //Nothing to do here
    }

    /**
     * Returns true at the first rule that matches: hasForceAuthBit8 is set, a file transfer goes
     * to a server type outside 0, 1, 2 and 6, or an admin connection with client-entered
     * credentials goes to type 5. Otherwise it returns false.
     */
    private boolean isAuthSkipped(SessionBuildContext ctx) {
        boolean ret = false;
        SessionConfig request = ctx.getSessionRequest();
        ServerBean bean = ctx.getServerBean();

        if (bean.hasForceAuthBit8()) {
            return true;
        }

        int type = bean.getMacServerType();
        boolean isServer =
                (2 == type
                        || 0 == type
                        || 1 == type
                        || 6 == type);

        // For example, server type 3 with FILE_TRANSFER returns true here, while type 2 falls
        // through to the admin check below.
        if (request.sessionType == Session.SESSION_TYPE.FILE_TRANSFER) {
            if (!isServer) {
                return true;
            }
        }

        if (request.connectAsAdmin && request.enterCredentialByClient &&
                type == 5) {
            return true;
        }

        return ret;
    }

    @Override
    public String getStateName() {
        return "ConnStateSecurityCheck";
    }
}

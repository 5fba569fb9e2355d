/*
 * Takes a host and an event but keeps neither, adding no behaviour to Action.
 */
package com.galsario.remote.xpad.action;

import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class NoopAction extends Action {
    public NoopAction(XPadHost context,
                      ActionInfo.Event event) {
    }
}

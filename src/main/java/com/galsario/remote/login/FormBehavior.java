/*
 * The contract the form controller uses to fill, read, save and change-check the login fields.
 */
package com.galsario.remote.login;

import com.galsario.remote.AccountItem;

public interface FormBehavior {

    void populate(FormController controller);

    void save(FormController controller);

    AccountItem collect(FormController controller);

    boolean hasChanges(FormController controller);

}

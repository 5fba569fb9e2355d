/*
 * Contract for account records: save stores one, and check returns an AccountItem for one.
 */
package com.galsario.remote.login2;

import com.galsario.remote.AccountItem;

public interface RecordPersister {
    void save(AccountItem accountItem);

    AccountItem check(AccountItem accountItem);
}

/*
 * Holds the single Account object in memory, with a plain getter and setter for it.
 */
package com.rallerel.rallerel.library.storage;

import com.rallerel.rallerel.library.model.Account;

public class DataManager {
    private Account mAccount;

    public Account getAccount() {
        return mAccount;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }
}

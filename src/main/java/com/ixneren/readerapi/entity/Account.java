package com.ixneren.readerapi.entity;

/**
 * A saved account, kept in the preferences as one string. An empty string stands for no account.
 */
public class Account {
    private String strAccount = "";

    public Account() {

    }

    /**
     * Null or "" (no saved account) gives null; any other text gives an Account holding it.
     */
    public static Account parseFromStr(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        Account account = new Account();
        account.strAccount = str;
        return account;
    }

    public String getStrAccount() {
        return strAccount;
    }
}

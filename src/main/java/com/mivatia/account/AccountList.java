/*
 * Keeps the saved accounts as one serialized ArrayList under a single AccountStorage file name,
 * keyed by user id. Each method loads the whole list again, with no cache kept here; add and
 * remove then save the modified list back.
 */
package com.mivatia.account;

import com.mivatia.model.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountList {

    public Account findAccount(String id) {
        // Ids containing the "current_user" marker give null without reading storage.
        if (id.contains("current_user")) {
            return null;
        }
        Account result = null;
        ArrayList<Account> accounts = (ArrayList<Account>) AccountStorage.loadObject("LIST_USER_FILE_NAME.txt");
        if (accounts != null) {
            for (Account account : accounts) {
                if (account.getUserId().equals(id)) {
                    result = account;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Never null: an empty list when nothing is saved or the file cannot be read.
     */
    public List getAccounts() {
        ArrayList<Account> accounts = (ArrayList<Account>) AccountStorage.loadObject("LIST_USER_FILE_NAME.txt");
        if (accounts == null) {
            accounts = new ArrayList<Account>();
        }
        return accounts;
    }

    public void addAccount(Account account) {
        ArrayList<Account> accounts = (ArrayList<Account>) AccountStorage.loadObject("LIST_USER_FILE_NAME.txt");
        if (accounts == null) {
            accounts = new ArrayList<Account>();
        }

        boolean needAdd = true;
        for (Account saved : accounts) {
            // An id already saved stops the add, even if the new account's cookies differ, so the
            // stored entry is kept.
            if (saved.getUserId().equals(account.getUserId())) {
                needAdd = false;
                break;
            }
        }

        if (needAdd) {
            accounts.add(account);
            AccountStorage.saveObject("LIST_USER_FILE_NAME.txt", accounts);
        }
    }

    public void removeAccount(String userId) {
        ArrayList<Account> accounts = (ArrayList<Account>) AccountStorage.loadObject("LIST_USER_FILE_NAME.txt");
        if (accounts != null) {
            for (int i = 0; i < accounts.size(); i++) {
                Account account = accounts.get(i);
                if (account.getUserId().equals(userId)) {
                    accounts.remove(i);
                    break;
                }
            }
            // Saves even when no id matched.
            AccountStorage.saveObject("LIST_USER_FILE_NAME.txt", accounts);
        }
    }
}

/*
 * Presents the saved accounts in a dialog where the user can pick one, remove one or ask to add
 * one, and reports the result through AccountDialogListener. Picking an account stores it in the
 * shared WebUtils.account and in the preferences. Removing the active account resets both to the
 * "current_user" marker and reports null. Account data lives in AccountList, while CookieHelper
 * reads the WebView cookies to find who is logged in and replaces them when switching. The views
 * are built on the first show(), so the click callbacks and loadAds depend on show() having run.
 */
package com.mivatia.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatia.adapter.AccountAdapter;
import com.mivatia.update.ads.NativeAdLoader;
import com.mivatia.settings.AppPreferences;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;
import com.mivatia.model.Account;

import droidninja.filepicker.views.DividerItemDecoration;
import droidninja.filepicker.views.NpaGridLayoutManager;

import java.util.List;

public class AccountDialog implements View.OnClickListener, AccountAdapter.AccountItemClickListener {
    private Context context;
    private Dialog dialog;

    private RelativeLayout addAccountLayout;
    private RecyclerView accountRecycler;

    /**
     * The list object the adapter displays; show() refills it in place instead of replacing it, so
     * the adapter's reference stays current.
     */
    private List<Account> accounts;
    private AccountAdapter accountAdapter;
    private AccountList accountList;
    private AccountDialogListener listener;
    /**
     * Stays null if its constructor throws; every cookie method here then returns null or does
     * nothing.
     */
    private CookieHelper cookieHelper;
    private FrameLayout adContainer;
    private AppPreferences prefs;

    public AccountDialog(Context context, AccountDialogListener listener, AppPreferences prefs) {
        this.listener = listener;
        this.context = context;
        this.prefs = prefs;

        this.accountList = new AccountList();
        accounts = accountList.getAccounts();

        try {
            cookieHelper = new CookieHelper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.DialogSlideAnim);
            // The title feature has to be requested before setContentView, otherwise Android
            // throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_multi_account);

            addAccountLayout = dialog.findViewById(R.id.btnAddFBAcount);
            adContainer = dialog.findViewById(R.id.adcontener);
            addAccountLayout.setOnClickListener(this);
            accountRecycler = dialog.findViewById(R.id.rcvAccount);
            NpaGridLayoutManager layoutManager = new NpaGridLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            accountRecycler.setLayoutManager(layoutManager);
            accountRecycler.addItemDecoration(new DividerItemDecoration(layoutManager));
            accountAdapter = new AccountAdapter(accounts, context, this);
            accountRecycler.setAdapter(accountAdapter);
        }
    }
    /**
     * Needs adContainer from createDialog, so it is called from show(); any failure of the ad
     * loader is swallowed.
     */
    public void loadAds(){
        try{
            new NativeAdLoader(context,adContainer,prefs);
        }catch (Exception ignored){}
    }

    @Override
    public void onRemoveAccount(Account account) {
        removeAccount(account.getUserId());
        accounts.remove(account);
        accountAdapter.refresh();
    }

    public void removeAccount(String userId) {
        accountList.removeAccount(userId);
        // Only when the removed id is the active account: the preference goes back to the
        // "current_user" marker, which getCurrentAccount and AccountList.findAccount treat as no
        // user, and the listener gets null.
        if (WebUtils.account != null && WebUtils.account.getUserId().equals(userId)) {
            prefs.setCurrentUser("current_user");
            WebUtils.account = null;
            listener.onAccountSelected(null);
        }
    }

    public Account findAccount(String userId) {
        return accountList.findAccount(userId);
    }

    public void show() {
        createDialog();
        loadAds();
        if (accounts == null) {
            accounts = accountList.getAccounts();
        } else {
            accounts.clear();
            accounts.addAll(accountList.getAccounts());
        }
        accountAdapter.refresh();
        dialog.show();
    }

    @Override
    public void onSelectAccount(Account account) {
        // The global and the preference are set before the listener runs, so it already sees the
        // new account.
        WebUtils.account = account;
        prefs.setCurrentUser(account.getUserId());
        listener.onAccountSelected(account);
        accountAdapter.refresh();
        dialog.dismiss();
    }

    public String getCurrentUserCookie() {
        if (cookieHelper == null) {
            return null;
        }

        String result = cookieHelper.getRawFacebookCookies();
        // Null when there is no helper or the cookies lack "_user", meaning no logged-in session.
        if (result == null || !result.contains("_user")) {
            return null;
        }

        return result;
    }

    public void addAccount(Account account) {
        accountList.addAccount(account);
    }

    /**
     * Prefers the live cookie and falls back to the saved preference. For "c_user=123; xs=abc" the
     * text after "_user=" is "123; xs=abc", which is cut at ";" to "123" and then looked up; any
     * exception yields null.
     */
    public Account getCurrentAccount() {
        String cookies = getCurrentUserCookie();
        try {
            if (cookies != null) {
                // The user id is the value of the "_user" cookie
                String userId = cookies.substring(cookies.indexOf("_user=") + 6);
                int end = userId.indexOf(";");
                if (end >= 0) {
                    userId = userId.substring(0, end);
                }
                return findAccount(userId);
            } else {
                String currentUserId = prefs.getCurrentUser();
                if (currentUserId.equals("current_user")) {
                    return null;
                }
                return accountList.findAccount(currentUserId);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void applyCookies(Account account) {
        // Clears all cookies first so the previous account's session does not mix in; when
        // WebUtils.useFirefoxAgent is set, an account without mobile cookies leaves the jar empty.
        if (cookieHelper != null && account != null) {
            cookieHelper.clearCookies();

            if (WebUtils.useFirefoxAgent) {
                if (account.getMobileCookies() != null) {
                    cookieHelper.setFacebookCookies(account.getMobileCookies());
                }
            } else {
                cookieHelper.setFacebookCookies(account.getCookies());
            }
        }
    }

    public void clearCookies() {
        if (cookieHelper != null) {
            cookieHelper.clearCookies();
        }
    }

    @Override
    public void onClick(View v) {
        // The add button reports null, the same value sent when the active account is removed, and
        // closes the dialog.
        if (v.getId() == R.id.btnAddFBAcount) {
            listener.onAccountSelected(null);
            dialog.dismiss();
        }
    }

    public interface AccountDialogListener {
        void onAccountSelected(Account account);
    }
}

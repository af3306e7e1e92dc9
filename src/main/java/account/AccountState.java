package account;

import android.text.TextUtils;

import com.appsflyer.events.SDKUtils;

/**
 * The game account: logged in once onLoginSuccess has stored its uid.
 */
public class AccountState {
    private static final AccountState INSTANCE = new AccountState();

    public static AccountState getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(SDKUtils.getUid());
    }

    /** The socket URL names the account's uid once there is one. */
    public boolean shouldAppendUid() {
        return isLoggedIn();
    }
}

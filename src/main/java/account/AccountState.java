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

    /** Whether the socket URLs name the uid: off unless the host turns it on. */
    public boolean appendUid = false;

    public boolean shouldAppendUid() {
        return appendUid;
    }
}

/*
 * Holds the single UserData whose uid SocketSession fills from the login answer; the final field
 * means the object is never replaced.
 */
package app.settings;

public class UserDataHolder {
    private static final UserDataHolder INSTANCE = new UserDataHolder();

    public static class UserData {
        public String uid;
    }

    private final UserData userData = new UserData();

    public static UserDataHolder getInstance() {
        return INSTANCE;
    }

    public UserData getUserData() {
        return userData;
    }
}

package unnamed;

/** Stand-in for the Play Games v2 AuthenticationResult: whether a player is authenticated. */
public final class AuthResult {
    public final boolean authenticated;

    public AuthResult(boolean authenticated) {
        this.authenticated = authenticated;
    }
}

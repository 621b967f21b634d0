package unnamed;

/** Stand-in for the Play Games v2 client registry (PlayGames.getGamesSignInClient): the sign-in client. */
public final class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    public final Object signInClient = new SilentSignInClient();

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }
}

package unnamed;

/**
 * Stand-in for PlayGames.getGamesSignInClient / getPlayersClient / getAchievementsClient (Play
 * Games v2): clients over the games stand-in. Needs ActivitySetup.apply first.
 */
public final class GamesClients {
    public static SignInClient signInClient() {
        AppContext.ensureInitialized();
        return new SignInClient(new ApiCaller(15, GamesApiFactory.create(AppContext.getApplication())), new TaskExecutor());
    }

    public static ClientBridge achievementsClient() {
        AppContext.ensureInitialized();
        return new ClientBridge(0, new ApiCaller(15, GamesApiFactory.create(AppContext.getApplication())));
    }
}

package unnamed;

/** Stand-in for the Play Games v2 sign-in/players client: its API caller and task executor. */
public final class SignInClient {
    public final Object api;
    public final Object taskExecutor;

    public SignInClient(Object api, Object taskExecutor) {
        this.api = api;
        this.taskExecutor = taskExecutor;
    }
}

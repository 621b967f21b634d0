package unnamed;

/** Stand-in for the Play Games Player: the signed-in player's id and display name. */
public final class PlayerInfo {
    private final String playerId;
    private final String displayName;

    public PlayerInfo(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}

package utils;

/**
 * Helpers for the argument arrays of native commands.
 */
public class CommandArgs {

    /**
     * True when any argument, the command name included, is exactly flag.
     */
    public static boolean hasFlag(String[] args, String flag) {
        for (String arg : args) {
            if (flag.equals(arg)) {
                return true;
            }
        }
        return false;
    }
}

package net.ixsabex.gs2d.io;

/**
 * Receives the commands the engine hands over each frame. params[0] is the command's name; a
 * listener returns true when it handled the command, which ends the dispatch.
 */
public interface NativeCommandListener {
	boolean execute(String command, String[] params);
}

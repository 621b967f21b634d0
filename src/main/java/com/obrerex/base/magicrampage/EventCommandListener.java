/*
 * Handles native commands: a command counts as handled only when its first parameter equals the
 * event name, and any parameters from index 2 on are parsed as key:value pairs into a map.
 */
package com.obrerex.base.magicrampage;

import java.util.HashMap;
import java.util.Map;

import net.ixsabex.gs2d.io.NativeCommandListener;

public class EventCommandListener implements NativeCommandListener {
	
	public static String CMD_LOG_EVENT = "flurry";
	
	private void flurryEvent(String[] params) {
		if(params.length > 2) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			// Index 1 is skipped; each later entry is split on ':', so "level:3" maps "level" to
			// "3", and a repeated key keeps its last value.
			for(int i = 2; i < params.length; i++) {
				String entry[] = params[i].split(":");
				parameterMap.put(entry[0], entry[1]);
			}
		}
	}

	@Override
	public boolean execute(String command, String[] params) {
		boolean result = false;
		// The match is on params[0], not on the command argument; returning true reports the
		// command as handled.
		if(params[0].equals(CMD_LOG_EVENT)) {
			flurryEvent(params);
			result = true;
		}
		return result;
	}
}

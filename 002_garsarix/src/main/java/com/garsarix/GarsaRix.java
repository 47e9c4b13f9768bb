/*
 * On init, stores a new teleport manager in the static TP field, then registers the two command
 * classes.
 */
package com.garsarix;

import necesse.engine.modLoader.annotations.ModEntry;

@ModEntry
public class GarsaRix {
	public static TpManager TP;

	public void init() {
		System.out.println("[GarsaRix] init");
		TP = new TpManager();
		TpCommand.register();
		AtpaCommand.register();
	}
}

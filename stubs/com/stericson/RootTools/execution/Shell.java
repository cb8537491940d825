/*
 * Stand-in for RootTools' root shell: it keeps each command handed to it, in order, for the run to
 * read, and executes none.
 */
package com.stericson.RootTools.execution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Shell {
	public static final Shell ROOT = new Shell();
	public static final List<String> commands = new ArrayList<String>();

	public CommandCapture add(CommandCapture command) {
		commands.addAll(Arrays.asList(command.commands));
		return command;
	}
}

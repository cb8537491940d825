/*
 * Stand-in for RootTools' CommandCapture: the shell commands of one request.
 */
package com.stericson.RootTools.execution;

public class CommandCapture {
	public final int id;
	public final String[] commands;

	public CommandCapture(int id, String... commands) {
		this.id = id;
		this.commands = commands;
	}
}

package com.branotra.robot;

//codes for serial data comm
public class CmdCode {
	/**
	 * This variable holds the prefix character of the command.
	 */
	public char _c;
	/**
	 * This registers the command type
	 */
	public int _type;
	/**
	 * Time the command was created. 
	 */
	public long _timeStamp;
	
	/**
	 * This flag tracks if this instance of the command is unique or can be merged
	 */
	public boolean _individual;
	
	/**
	 * Set only by the string constructor; the char constructors leave it null and set _c instead.
	 */
	public String _cstr;

	public CmdCode() {
		
	}
	/**
	 * Ctor for CmdCode object. Takes the command prefix character and the type of command
	 * @param c
	 * @param type
	 */
	public CmdCode(char c, int type) {
		_c = c;
		_type = type;
		// Creation time in wall-clock milliseconds.
		_timeStamp = System.currentTimeMillis();
		_individual = false;
	}
	/**
	 * Ctor for CmdCode object. Takes the command prefix string and the type of command
	 * @param cstr
	 * @param type
	 */
	public CmdCode(String cstr, int type) {
		_cstr = cstr;
		_type = type;
		_timeStamp = System.currentTimeMillis();
		// String commands are always mergeable; only the three-argument char constructor can mark
		// a command individual.
		_individual = false;
	}
	/**
	 * Ctor for CmdCode object. Takes the command prefix character, the type of command and whether this is an individual
	 * command that cannot be merged.
	 * @param c
	 * @param type
	 * @param individual
	 */
	public CmdCode(char c, int type, boolean individual) {
		_c = c;
		_type = type;
		_timeStamp = System.currentTimeMillis();
		_individual = individual;
	}
}

// Stand-in for the Gprinter SDK's result codes.
package com.gprinter.command;

public class GpCom {
	/**
	 * Holds only four of the SDK's result codes.
	 */
	public enum ERROR_CODE {
		SUCCESS, FAILED, PORT_IS_NOT_OPEN, TIMEOUT
	}

	public static String getErrorText(ERROR_CODE code) {
		switch (code) {
		case SUCCESS:
			return "Success";
		case PORT_IS_NOT_OPEN:
			return "Port is not open";
		case TIMEOUT:
			return "Timeout";
		default:
			return "Failed";
		}
	}
}

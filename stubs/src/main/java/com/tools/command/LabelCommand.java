// Stand-in for the newer Gprinter SDK's label command builder: collects TSPL commands as bytes (GBK text).
package com.tools.command;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class LabelCommand {

	public enum DIRECTION {
		FORWARD(0);

		final int value;

		DIRECTION(int value) {
			this.value = value;
		}
	}

	public enum MIRROR {
		NORMAL(0);

		final int value;

		MIRROR(int value) {
			this.value = value;
		}
	}

	public enum FONTTYPE {
		SIMPLIFIED_CHINESE("TSS24.BF2");

		final String value;

		FONTTYPE(String value) {
			this.value = value;
		}
	}

	public enum ROTATION {
		ROTATION_0(0);

		final int value;

		ROTATION(int value) {
			this.value = value;
		}
	}

	public enum FONTMUL {
		MUL_1(1);

		final int value;

		FONTMUL(int value) {
			this.value = value;
		}
	}

	public enum BARCODETYPE {
		CODE128("128");

		final String value;

		BARCODETYPE(String value) {
			this.value = value;
		}
	}

	public enum READABEL {
		EANBEL(1);

		final int value;

		READABEL(int value) {
			this.value = value;
		}
	}

	private final Vector<Byte> command = new Vector<Byte>();

	public void addSize(int width, int height) {
		add("SIZE " + width + " mm," + height + " mm");
	}

	public void addGap(int gap) {
		add("GAP " + gap + " mm,0 mm");
	}

	public void addCls() {
		add("CLS");
	}

	public void addReference(int x, int y) {
		add("REFERENCE " + x + "," + y);
	}

	public void addDirection(DIRECTION direction, MIRROR mirror) {
		add("DIRECTION " + direction.value + "," + mirror.value);
	}

	public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale, String text) {
		add("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + xScale.value + ","
				+ yScale.value + ",\"" + text + "\"");
	}

	public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation,
			int narrow, int wide, String content) {
		add("BARCODE " + x + "," + y + ",\"" + type.value + "\"," + height + "," + readable.value + ","
				+ rotation.value + "," + narrow + "," + wide + ",\"" + content + "\"");
	}

	public void addPrint(int copies) {
		add("PRINT " + copies);
	}

	public Vector<Byte> getCommand() {
		return command;
	}

	private void add(String line) {
		try {
			for (byte b : (line + "\r\n").getBytes("GBK")) {
				command.add(b);
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Splits a string of graphics operators into commands. Numbers and slash-prefixed names become
 * operands, and the first other token ends the command as its operator. index persists between
 * calls, so each getNextCommand continues where the previous one stopped.
 */
package com.qo.android.am.pdflib.cpdf;

class GraphicsParser {
	private int index;
	private byte[] data;
	
	GraphicsParser(String str) {
		data = str.getBytes();
	}
	
	GraphicsCommand getNextCommand() {
		GraphicsCommand cmd = new GraphicsCommand();
		while (index < data.length) {
			byte thisch = data[index];
			if (Character.isDigit(thisch) || thisch == '.' || thisch == '-')
				cmd.addOperand(parseDigits());
			else if (Character.isWhitespace(thisch))
				++index;
			else if (thisch == '/')
				cmd.addOperand(parseChars());
			else {
				cmd.setOperation(parseChars());
				break;
			}
		}
		// Reaching the end without an operator returns null and drops any operands already read,
		// such as a trailing 1 2.
		if (cmd.getOperation() == null)
			return null;
		else
			return cmd;
	}
	
	/**
	 * Reads up to the next whitespace byte, so a token such as /F1] stays whole, brackets
	 * included.
	 */
	String parseChars() {
		int bgnind = index;
		final int BYTE_MASK = 255;
		int outch = (int)data[index] & BYTE_MASK;
		while (!Character.isWhitespace(outch)) {
			++index;
			if (index == data.length)
				break;
			else
				outch = (int)data[index] & BYTE_MASK;
		}
		String ret = new String(data, bgnind, index - bgnind);
		return ret;
	}
	
	Number parseDigits() {
		int bgnind = index;
		boolean hasDecimal = false;
		final int BYTE_MASK = 255;
		int outch = (int)data[index] & BYTE_MASK;
		// Digits may include '.' and start with '-', so "1.5" and ".5" become Floats and "12" an
		// Integer.
		while (Character.isDigit(outch) || outch == '.' || (outch == '-' && index == bgnind)) {
			if (outch == '.')
				hasDecimal = true;
			++index;
			if (index == data.length)
				break;
			outch = (int)data[index] & BYTE_MASK;
		}
		if (hasDecimal)
			return new Float(new String(data, bgnind, index - bgnind));
		return Integer.valueOf(new String(data, bgnind, index - bgnind));
	}
	
}

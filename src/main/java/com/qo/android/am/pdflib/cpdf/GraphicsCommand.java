/*
 * Holds one parsed operator and its operands, handing the operands back last-in first-out, then
 * null once none remain.
 */
package com.qo.android.am.pdflib.cpdf;

import java.util.Stack;

class GraphicsCommand {
	private String cmd;
	
	private Stack operands = new Stack();
	
	void addOperand(Object operand) {
		operands.push(operand);
	}
	
	String getOperation() {
		return cmd;
	}
	
	Object getPrevOperand() {
		if (operands.empty())
			return null;
		else
			return operands.pop();
	}
	
	void setOperation(String cmd) {
		this.cmd = cmd;
	}
}

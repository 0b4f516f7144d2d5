/*
 * Setter-only contract that pushes numbers, text, flags, an index, a label and a formula into an
 * implementer.
 */
package unnamed;

public interface ValueSetter {
	void setDoubleValue(double value);
	void setIntValue(int value);
	void setStringValue(String value);
	void setBooleanValue(boolean value);
	void setFlag(boolean value);
	void setIndex(int index);
	void setLabel(String value);
	void setEnabled(boolean value);
	void setFormula(String formula);
}

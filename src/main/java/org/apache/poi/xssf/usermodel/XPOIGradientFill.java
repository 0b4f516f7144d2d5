/*
 * Holds a gradient fill's attributes as the raw strings read, unparsed, and room for the colours
 * of only its first two stops.
 */
package org.apache.poi.xssf.usermodel;

/** A gradient fill: its attributes as read, and the colours of its first two stops. */
public class XPOIGradientFill {

    /**
     * The angle, the type and the four edge positions stay as text, null until set.
     */
    public String degree;
    public String type;
    public String top;
    public String bottom;
    public String left;
    public String right;
    public XPOIColor stop0;
    public XPOIColor stop1;

    public String getDegree() {
        return degree;
    }

    public String getType() {
        return type;
    }

    public String getTop() {
        return top;
    }

    public String getBottom() {
        return bottom;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public XPOIColor getStop0() {
        return stop0;
    }

    public XPOIColor getStop1() {
        return stop1;
    }
}

package org.apache.poi.xssf.usermodel;

/** A gradient fill: its attributes as read, and the colours of its first two stops. */
public class XPOIGradientFill {

    public String degree;
    public String type;
    public String top;
    public String bottom;
    public String left;
    public String right;
    public XPOIColor stop0;
    public XPOIColor stop1;

    public String a() {
        return degree;
    }

    public String a_2() {
        return type;
    }

    public String e() {
        return top;
    }

    public String b() {
        return bottom;
    }

    public String c() {
        return left;
    }

    public String d() {
        return right;
    }

    public XPOIColor a_3() {
        return stop0;
    }

    public XPOIColor b_3() {
        return stop1;
    }
}

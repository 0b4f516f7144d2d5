/*
 * Gives the parent content provider a second class name in this package, adding nothing and
 * inheriting every behavior unchanged.
 */
package com.lormelio.mx.am3;

public class MxContentProvider extends com.lormelio.mx.MxContentProvider {
}

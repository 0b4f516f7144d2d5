/*
 * Gives the parent recent documents provider a second class name in this package, adding nothing
 * and inheriting every behavior unchanged.
 */
package com.lormelio.mx.engine.recentdocs.am3;

public class RecentDocsProvider extends com.lormelio.mx.engine.recentdocs.RecentDocsProvider {
}

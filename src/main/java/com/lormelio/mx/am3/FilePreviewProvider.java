/*
 * Gives the parent file preview provider a second class name in this package, adding nothing and
 * inheriting every behavior unchanged.
 */
package com.lormelio.mx.am3;

public class FilePreviewProvider extends com.qo.android.previews.FilePreviewProvider {
}

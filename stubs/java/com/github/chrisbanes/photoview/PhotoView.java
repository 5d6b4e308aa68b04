// Stand-in for PhotoView 2.x's com.github.chrisbanes.photoview.PhotoView (served only as 1.2.4, under
// the package uk.co.senab.photoview): hands on to the served zoomable view.
package com.github.chrisbanes.photoview;

import android.content.Context;

/**
 * Lacks the library's XML (AttributeSet) constructor.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }
}

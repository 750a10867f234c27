// Stand-in for the SVGA player (com.opensource.svgaplayer), which no registry serves here: a plain
// ImageView, so the room cells show the frame image without its animation.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    /**
     * Only the inflation constructor; the SVGA library's view also has a one-argument constructor.
     */
    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/** Stand-in for Fresco's entry point (Fresco cannot run on this host): SimpleDraweeView loads images itself, so there is nothing to set up. */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    /**
     * Does nothing here; real Fresco sets up its image pipeline in this call and needs it before
     * any SimpleDraweeView is made.
     */
    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}

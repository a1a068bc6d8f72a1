/** Stand-in for Fresco's ImageRequest (Fresco cannot run on this host): an image source and an optional blur. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

public class ImageRequest {
    private final Uri sourceUri;
    private final IterativeBoxBlurPostProcessor postprocessor;

    ImageRequest(Uri sourceUri, IterativeBoxBlurPostProcessor postprocessor) {
        this.sourceUri = sourceUri;
        this.postprocessor = postprocessor;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public IterativeBoxBlurPostProcessor getPostprocessor() {
        return postprocessor;
    }
}

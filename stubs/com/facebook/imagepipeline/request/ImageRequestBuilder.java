/** Stand-in for Fresco's ImageRequestBuilder (Fresco cannot run on this host). */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

public class ImageRequestBuilder {
    private final Uri sourceUri;
    private IterativeBoxBlurPostProcessor postprocessor;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /**
     * Takes only the box-blur class here, while Fresco's builder accepts any Postprocessor.
     */
    public ImageRequestBuilder setPostprocessor(IterativeBoxBlurPostProcessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(sourceUri, postprocessor);
    }
}

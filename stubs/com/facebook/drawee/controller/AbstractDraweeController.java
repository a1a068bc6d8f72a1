/** Stand-in for Fresco's AbstractDraweeController (Fresco cannot run on this host): a controller showing one image request. */
package com.facebook.drawee.controller;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class AbstractDraweeController implements DraweeController {
    private final ImageRequest imageRequest;

    public AbstractDraweeController(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }
}

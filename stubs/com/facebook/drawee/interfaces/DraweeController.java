/** Stand-in for Fresco's DraweeController (Fresco cannot run on this host): what a SimpleDraweeView shows. */
package com.facebook.drawee.interfaces;

public interface DraweeController {
}

// Stand-in for Fresco's controller builder, under the name the app calls: it takes the image
// request, and c() builds the controller, which is this same class, for SimpleDraweeView.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
    public b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** An option of the real builder that the stand-in has no use for. */
    public c_2 a(boolean option) {
        return this;
    }

    /** The controller this one replaces: SimpleDraweeView shows the newest one. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    /**
     * Fresco's build() gives a new controller object, while this returns the builder itself.
     */
    public c_2 c() {
        return this;
    }
}

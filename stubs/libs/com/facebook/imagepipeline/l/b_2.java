// Stand-in for Fresco's image request builder, under the name the app calls: a request for a
// drawable resource or for a URI; a() gives the request, which is this same class.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
    public int resId;
    public Uri uri;

    public static b_2 a(int resId) {
        b_2 request = new b_2();
        request.resId = resId;
        return request;
    }

    public static b_2 a(Uri uri) {
        b_2 request = new b_2();
        request.uri = uri;
        return request;
    }

    /**
     * Fresco's build() gives a separate ImageRequest, while this returns the builder itself.
     */
    public b_2 a() {
        return this;
    }
}

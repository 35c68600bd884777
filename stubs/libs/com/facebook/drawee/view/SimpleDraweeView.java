// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows its controller's request, a
// drawable resource at once or a URI, loading an http one off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(final c_2 controller) {
        this.controller = controller;
        // A null controller throws here, though Fresco's DraweeView accepts null, and every http
        // image is fetched again with no cache.
        if (controller.request.uri == null) {
            setImageResource(controller.request.resId);
        } else if (!controller.request.uri.getScheme().startsWith("http")) {
            setImageURI(controller.request.uri);
        } else {
            setImageDrawable(null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(controller.request.uri.toString()).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // A newer controller wins over a load that ends late.
                                if (SimpleDraweeView.this.controller == controller) {
                                    setImageBitmap(bitmap);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        // The image stays empty when it can't be loaded.
                    }
                }
            }).start();
        }
    }
}

// Stand-in for the device's camera, which Robolectric has not got: each frame asked for is the
// picture named by the setting daguanjia.camera (a file path), handed over asynchronously on the
// main looper as a preview frame's luminance (the Y plane of an NV21 frame). No picture, no frame;
// a released camera delivers nothing.
package camera;

import android.os.Handler;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class Camera {
    private boolean released;

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    public static Camera open() {
        return new Camera();
    }

    public void requestPreviewFrame(final PreviewCallback callback) {
        String path = System.getProperty("daguanjia.camera");
        final BufferedImage picture;
        try {
            picture = path == null ? null : ImageIO.read(new File(path));
        } catch (Exception e) {
            return;
        }
        if (picture == null) {
            return;
        }
        final int width = picture.getWidth(), height = picture.getHeight();
        final byte[] y = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int rgb = picture.getRGB(col, row);
                y[row * width + col] = (byte) ((((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587
                        + (rgb & 0xff) * 114) / 1000);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    callback.onPreviewFrame(y, width, height);
                }
            }
        });
    }

    public void release() {
        released = true;
    }
}

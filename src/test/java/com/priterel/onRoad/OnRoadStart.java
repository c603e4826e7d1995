/*
 * Runs the activity once on a fixed 360x640 dp xhdpi screen, feeds it one satellite status, one
 * location and optionally one camera frame, all read from system properties, then prints what the
 * screen shows and saves a picture of it. Control goes start, then nv21 when a frame file is
 * given, then screen: nv21 turns the screen-oriented picture back into the sensor's NV21 frame so
 * the activity's own preview callback handles it as it would a camera's. The fix and the status
 * are delivered and the looper idled before the frame, so the warning checks see the speed and
 * satellites of this run.
 */
package com.priterel.onRoad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: runs the app in Robolectric, which stands in for the phone, and does the host's part
 * only. Inputs, as system properties: speed (km/h), accuracy (m), satellites (used in the fix),
 * frame (a picture of the road as the screen shows it, optional) and screen (the PNG to write).
 * The test command leaves it out; the README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnRoadStart {

    @Test
    public void start() throws IOException {
        // Registers the warning sound so ShadowMediaPlayer can prepare it: 300 ms long, no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.priterel.onRoad/" + R.raw.warning),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        OnRoadActivity activity = Robolectric.buildActivity(OnRoadActivity.class).setup().get();
        // The fake surface holder creates no surface, so surfaceCreated is called by hand to start
        // the preview.
        for (SurfaceHolder.Callback callback : shadowOf(OnRoadActivity.mPreview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(OnRoadActivity.mPreview.getHolder());
        }

        ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        GnssStatus.Builder status = new GnssStatus.Builder();
        // With no satellites property none are added; every satellite added counts as used in the
        // fix.
        for (int i = 1; i <= Integer.getInteger("satellites", 0); i++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, true, false, 0, false, 0);
        }
        gps.simulateGnssStatus(status.build());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Speed comes in km/h and Location takes m/s: speed 90 gives 25 m/s.
        location.setSpeed((float) (Double.parseDouble(System.getProperty("speed", "0")) / 3.6));
        location.setAccuracy(Float.parseFloat(System.getProperty("accuracy", "10")));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();

        String frame = System.getProperty("frame", "");
        Bitmap picture = null;
        if (!frame.isEmpty()) {
            byte[] file = Files.readAllBytes(Paths.get(frame));
            // Scaled to 480x640, the portrait size that nv21 turns into the 640x480 frame.
            picture = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(file, 0, file.length), 480, 640, true);
            shadowOf(OnRoadActivity.mCamera).invokePreviewCallback(nv21(picture));
        }
        // Runs the UI work posted by the fix and the frame before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View arrow = activity.findViewById(R.id.imgArrawC);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) arrow.getLayoutParams();
        Bitmap icon = ((BitmapDrawable) activity.findViewById(R.id.b_gps).getBackground()).getBitmap();
        // sameAs compares the icon's pixels with the decoded satellite_good bitmap.
        boolean good = icon.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.satellite_good));
        System.out.println("speed: " + ((TextView) activity.findViewById(R.id.speed)).getText() + " km/h");
        System.out.println("satellite icon: " + (good ? "satellite_good" : "satellite_bad"));
        System.out.println("centre arrow: " + (arrow.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + " at x " + place.leftMargin + ", y " + place.topMargin);
        System.out.println("warning sound: " + (OnRoadActivity.mp.isPlaying() ? "playing" : "silent"));
        System.out.println("screen picture: " + screen(activity, picture));
    }

    /** The picture as the screen shows it, turned back a quarter into the camera's 640x480 NV21 frame. */
    private static byte[] nv21(Bitmap picture) {
        int[] pixels = new int[480 * 640];
        // Stride 480: one row of the portrait picture after another.
        picture.getPixels(pixels, 0, 480, 0, 0, 480, 640);
        byte[] data = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Sensor pixel (x, y) is taken from screen row x, column 479 - y, the quarter turn
                // back: sensor (0, 0) comes from the picture's top-right pixel.
                int c = pixels[x * 480 + 479 - y];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Luma from weights 0.299, 0.587 and 0.114 in thousandths: white (255, 255, 255)
                // gives 255.
                data[y * 640 + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
                // NV21 keeps one V/U pair for each 2x2 block, so only even x and y write chroma,
                // at row y / 2 of the 640-byte chroma rows after the luma plane.
                if (x % 2 == 0 && y % 2 == 0) {
                    // V first, then U at x + 1, both offset by 128: grey (r = g = b) gives 128 for
                    // each.
                    data[640 * 480 + y / 2 * 640 + x] = (byte) (128 + (500 * r - 419 * g - 81 * b) / 1000);
                    data[640 * 480 + y / 2 * 640 + x + 1] = (byte) (128 + (500 * b - 169 * r - 331 * g) / 1000);
                }
            }
        }
        return data;
    }

    /** Saves what the screen shows: the camera's picture under the app's views. */
    private static String screen(OnRoadActivity activity, Bitmap picture) throws IOException {
        View content = activity.findViewById(android.R.id.content);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Measures and lays out the views at the display's full size so draw fills the whole
        // bitmap.
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, width, height);
        Bitmap views = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(views));
        Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        // Black shows where no picture was given.
        canvas.drawColor(Color.BLACK);
        if (picture != null) {
            // A null source rectangle takes the whole picture, stretched over the screen.
            canvas.drawBitmap(picture, null, new Rect(0, 0, width, height), null);
        }
        // The views are drawn over the picture, so it shows through their transparent parts.
        canvas.drawBitmap(views, 0, 0, null);
        String file = System.getProperty("screen", "target/onRoad-screen.png");
        // FileOutputStream throws if the folder of the path does not exist; the default writes
        // under target.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

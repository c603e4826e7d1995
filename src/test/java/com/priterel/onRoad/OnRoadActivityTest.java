/*
 * Drives OnRoadActivity under Robolectric through its lifecycle and checks the screen, camera,
 * GPS, strip dragging, lane arrow and warning sound. Each test calls start() or builds the
 * controller itself, then feeds input through the helpers: satellites() and fix() simulate GNSS
 * status and locations, frame() and mix() build NV21 camera frames that preview() hands to the
 * camera's preview callback, and touch() drags the strip. The activity's static fields mCamera,
 * mPreview, mp and mLocation connect it to these helpers, so setUpHost clears mLocation before
 * each test. The main looper is idled after input so the activity's posted work runs before the
 * assertions.
 */
package com.priterel.onRoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import kr.co.priterel.util.ReSizeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OnRoadActivityTest {
    private ActivityController<OnRoadActivity> controller;
    private OnRoadActivity activity;
    /**
     * Top margin the strip takes when nothing was saved, 65 scaled by ReSizeView.m_fScale and
     * truncated: 32 at the 0.5 scale these tests run with.
     */
    private int header;
    /**
     * Counts fixes sent in this test so each location gets a new latitude.
     */
    private int fixes;

    /** The host's part: the warning sound registered with the media player, no fix left from a test before. */
    @Before
    public void setUpHost() {
        // MediaInfo(300, 0) gives the warning resource a 300 ms duration and no preparation delay,
        // so the activity's MediaPlayer can prepare and play it under ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.priterel.onRoad/" + R.raw.warning),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // mLocation is static, so a fix from an earlier test would otherwise still be there.
        OnRoadActivity.mLocation = null;
    }

    private void start() {
        controller = Robolectric.buildActivity(OnRoadActivity.class).setup();
        activity = controller.get();
        header = (int) (65 * ReSizeView.m_fScale);
    }

    private ShadowLocationManager gps() {
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private void satellites(int used) {
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int i = 1; i <= 8; i++) {
            // Eight GPS satellites, all with ephemeris and almanac, of which only those numbered
            // 1..used count as used in the fix: used 5 gives 5 used and 3 only seen.
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= used, false, 0, false, 0);
        }
        gps().simulateGnssStatus(status.build());
        // Runs the status callbacks posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(float kmh, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Each fix lies 0.001 degrees further north than the last, so successive locations never
        // coincide.
        location.setLatitude(37.5 + 0.001 * ++fixes);
        location.setLongitude(127);
        // Location speed is in m/s: 72 km/h gives 20 m/s.
        location.setSpeed((float) (kmh / 3.6));
        location.setAccuracy(accuracy);
        // The clock moves on a second before the fix is stamped, so each fix is one second newer
        // than the last; setting the time before idleFor would leave the stamp behind the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps().simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 640x480 NV21 frame: dark road, and a bright marking at the given screen column over sensor columns from..to. */
    private static byte[] frame(int column, int from, int to) {
        // NV21 size: 640x480 luma bytes followed by half as many interleaved V/U bytes, 460800 in
        // all.
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, 0, 640 * 480, (byte) 60);
        // Chroma 128 is neutral, so every pixel is grey.
        Arrays.fill(data, 640 * 480, data.length, (byte) 128);
        // The picture is shown a quarter turn from the sensor, sensor row y landing on screen
        // column 479 - y, so rows 475 - column..483 - column draw a 9 px wide marking centred on
        // that column: column 200 fills sensor rows 275..283.
        for (int y = 475 - column; y <= 483 - column; y++) {
            Arrays.fill(data, y * 640 + from, y * 640 + to, (byte) 220);
        }
        return data;
    }

    /** The sensor column where the crop of the strip shown at the given top margin starts. */
    private int sensorColumn(int topMargin) {
        // Scales the margin from display pixels to the sensor's 640 columns, rounding down with
        // integer division: margin 120 on a 480 px tall display gives column 160.
        return topMargin * 640 / activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    private void preview(byte[] data) {
        // Needs start() first so mCamera is open and has a preview callback to receive the frame.
        shadowOf(OnRoadActivity.mCamera).invokePreviewCallback(data);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int top(int id) {
        return ((FrameLayout.LayoutParams) view(id).getLayoutParams()).topMargin;
    }

    private boolean touch(int action, float y) {
        // A touch at x 10 with zero down and event times; the result tells whether the strip view
        // consumed it.
        return view(R.id.imgView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private int saved() {
        // -1 means nothing is stored under "which" yet.
        return activity.getSharedPreferences(OnRoadActivity.SNAME, Context.MODE_PRIVATE).getInt("which", -1);
    }

    private void assertStripAt(int topMargin) {
        // The strip image, its touch overlay and all three arrows must share one top margin.
        for (int id : new int[] {R.id.imgView, R.id.imgViewTouch, R.id.imgArrawL, R.id.imgArrawC, R.id.imgArrawR}) {
            assertEquals(topMargin, top(id));
        }
    }

    @Test
    public void startOpensScaledScreenCameraSoundAndKeepsScreenOn() {
        start();
        assertEquals(0.5f, ReSizeView.m_fScale, 0);
        assertEquals(240, view(R.id.imgView).getLayoutParams().width);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotNull(OnRoadActivity.mp);
        assertEquals(640, OnRoadActivity.mCamera.getParameters().getPreviewSize().width);
        assertEquals(480, OnRoadActivity.mCamera.getParameters().getPreviewSize().height);
        assertTrue(((FrameLayout) view(R.id.camera_preview2)).indexOfChild(OnRoadActivity.mPreview) >= 0);
        // Robolectric's fake surface holder never creates the surface itself, so surfaceCreated is
        // called by hand, which is what starts the preview checked below.
        for (SurfaceHolder.Callback callback : shadowOf(OnRoadActivity.mPreview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(OnRoadActivity.mPreview.getHolder());
        }
        assertTrue(shadowOf(OnRoadActivity.mCamera).isPreviewing());
        assertEquals(90, shadowOf(OnRoadActivity.mCamera).getDisplayOrientation());
    }

    @Test
    public void gpsDialogOpensLocationSettingsWhenOnlyNetworkIsOn() {
        // Only onCreate runs here, so the providers can be set before onStart, where the GPS
        // dialog is expected.
        controller = Robolectric.buildActivity(OnRoadActivity.class).create();
        activity = controller.get();
        gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The expected title is the dialog's own Korean text, compared as given.
        assertEquals("GPS 설정", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void gpsDialogNegativeClosesTheAppAndNoDialogWithGpsOn() {
        start();
        assertNull(ShadowAlertDialog.getLatestDialog());
        // Stopping and restarting runs onStart again, now with GPS off, which brings up the
        // dialog.
        controller.stop();
        gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.restart();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stripDragFollowsTheFingerMovesOverlayAndArrowsAndSaves() {
        // Saved before start() so the activity reads 100 when it builds the screen.
        RuntimeEnvironment.getApplication().getSharedPreferences(OnRoadActivity.SNAME, Context.MODE_PRIVATE).edit().putInt("which", 100).commit();
        start();
        assertStripAt(100);
        assertTrue(touch(MotionEvent.ACTION_DOWN, 100));
        assertEquals(View.VISIBLE, view(R.id.imgViewTouch).getVisibility());
        // A 1 px move leaves the strip where it was.
        touch(MotionEvent.ACTION_MOVE, 101);
        assertStripAt(100);
        // Moves to 104, 106, 108 and 110 shift the strip by the finger's travel from the down
        // point at 100, ending at 110, and each move stores the margin.
        for (int y = 104; y <= 110; y += 2) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        assertStripAt(110);
        assertEquals(110, saved());
        // While the finger is down frames are not analysed, so laneResult stays null; after
        // ACTION_UP the same frame gives a result.
        preview(frame(200, 0, 640));
        assertNull(activity.laneResult);
        touch(MotionEvent.ACTION_UP, 110);
        assertEquals(View.GONE, view(R.id.imgViewTouch).getVisibility());
        preview(frame(200, 0, 640));
        assertNotNull(activity.laneResult);
    }

    @Test
    public void stripDragIsClampedToTheBandBelowTheHeader() {
        start();
        assertStripAt(header);
        touch(MotionEvent.ACTION_DOWN, 100);
        // Dragging far up stops at the header; far down stops at the header plus three quarters of
        // 640 scaled by heightgob, truncated to int.
        touch(MotionEvent.ACTION_MOVE, -1000);
        assertStripAt(header);
        touch(MotionEvent.ACTION_MOVE, 2000);
        int bottom = header + (int) (640 * activity.heightgob * 0.75);
        assertStripAt(bottom);
        assertEquals(bottom, saved());
    }

    @Test
    public void restartPutsTheStripBackWhereTheDragLeftIt() {
        start();
        touch(MotionEvent.ACTION_DOWN, 100);
        // The finger travels 40 px from its down point, so the strip moves from header to header +
        // 40.
        touch(MotionEvent.ACTION_MOVE, 140);
        touch(MotionEvent.ACTION_UP, 140);
        assertStripAt(header + 40);
        // The same activity stopped and restarted keeps the margin; start() then builds a new
        // activity, which must read it back from the saved preferences.
        controller.pause().stop().restart().resume();
        assertStripAt(header + 40);
        start();
        assertStripAt(header + 40);
    }

    @Test
    public void frameIsCutAtTheStripAndTheCentreArrowGoesToItsMarking() {
        start();
        // Sensor column where the strip's crop starts; the strip covers 56 columns from there.
        int from = sensorColumn(top(R.id.imgView));
        // Marking at screen column 200 only inside the strip's columns and at 350 everywhere else,
        // so the arrow can only land near 200 if just the strip is read.
        preview(mix(frame(350, 0, from), frame(200, from, from + 56), frame(350, from + 56, 640)));
        FrameLayout.LayoutParams arrow = (FrameLayout.LayoutParams) view(R.id.imgArrawC).getLayoutParams();
        // The arrow's left edge is column 200 scaled by widthgob less 30 scaled by widthgob,
        // within 2 px for rounding.
        assertEquals((int) (activity.widthgob * 200) - (int) (activity.widthgob * 30), arrow.leftMargin, 2);
        // With the marking only outside the strip no lane is found: the arrow hides and its margin
        // goes back to 0.
        preview(mix(frame(350, 0, from), frame(350, from + 56, 640)));
        assertEquals(View.INVISIBLE, view(R.id.imgArrawC).getVisibility());
        assertEquals(0, arrow.leftMargin);
    }

    /** The brighter of the frames' luma at each pixel. */
    private static byte[] mix(byte[]... frames) {
        // The first frame's chroma is kept; only the 640x480 luma bytes are merged, each as
        // unsigned.
        byte[] data = frames[0].clone();
        for (byte[] f : frames) {
            for (int i = 0; i < 640 * 480; i++) {
                data[i] = (byte) Math.max(data[i] & 0xff, f[i] & 0xff);
            }
        }
        return data;
    }

    @Test
    public void warningShowsTheArrowAndPlaysOnlyOverTheSpeedWithAGoodFix() {
        start();
        byte[] marked = frame(200, 0, 640);
        // Each row is {km/h, satellites used, accuracy m}: too slow at 60, too few at 4
        // satellites, too coarse at 26 m; the case after the loop, 61 km/h, 5 satellites and 25 m,
        // is the one that must warn.
        float[][] misses = {{60, 5, 10}, {80, 4, 10}, {80, 5, 26}};
        for (float[] miss : misses) {
            satellites((int) miss[1]);
            fix(miss[0], miss[2]);
            preview(marked);
            assertEquals(View.INVISIBLE, view(R.id.imgArrawC).getVisibility());
            assertFalse(OnRoadActivity.mp.isPlaying());
        }
        satellites(5);
        fix(61, 25);
        preview(marked);
        assertEquals(View.VISIBLE, view(R.id.imgArrawC).getVisibility());
        assertTrue(OnRoadActivity.mp.isPlaying());
    }

    @Test
    public void speedShowsOnlyWithFiveSatellitesAndGoodAccuracy() {
        start();
        TextView speed = (TextView) view(R.id.speed);
        satellites(5);
        // At 5 satellites and 25 m the speed shows as 72; at 26 m it drops to 0.
        fix(72, 25);
        assertEquals("72", speed.getText().toString());
        fix(72, 26);
        assertEquals("0", speed.getText().toString());
        // A good fix first, so the 0 after satellites(4) comes from the satellite count and not
        // from a stale reading.
        fix(72, 10);
        satellites(4);
        fix(72, 10);
        assertEquals("0", speed.getText().toString());
        satellites(5);
        fix(90, 10);
        // Turning the GPS provider off must bring the shown speed back to 0, even after a good 90
        // km/h fix.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", speed.getText().toString());
    }

    @Test
    public void satelliteIconTellsFiveOrMoreUsedInFix() {
        start();
        Button icon = (Button) view(R.id.b_gps);
        satellites(5);
        // The top-left pixel's colour tells the two icon bitmaps apart: green for five or more
        // used, red for fewer.
        assertEquals(0xFF2E7D32, ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(0, 0));
        satellites(4);
        assertEquals(0xFFC62828, ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void infoButtonAndBack() {
        start();
        View info = view(R.id.info);
        view(R.id.b_info).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        view(R.id.b_info).performClick();
        assertEquals(View.INVISIBLE, info.getVisibility());
        // Opens the panel again; the first back closes it without finishing, the second finishes
        // and stores the strip margin, still the header as it was never dragged.
        view(R.id.b_info).performClick();
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, info.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(header, saved());
    }

    @Test
    public void stopSavesTheStripAndFreesTheCameraRestartTakesItBack() {
        start();
        // Nothing is stored until the activity stops.
        assertEquals(-1, saved());
        android.hardware.Camera camera = OnRoadActivity.mCamera;
        controller.pause().stop();
        assertEquals(header, saved());
        // The camera of the first run is released on stop; restart must open a new one with the
        // same 640x480 preview.
        assertTrue(shadowOf(camera).isReleased());
        controller.restart().resume();
        assertEquals(640, OnRoadActivity.mCamera.getParameters().getPreviewSize().width);
        for (SurfaceHolder.Callback callback : shadowOf(OnRoadActivity.mPreview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(OnRoadActivity.mPreview.getHolder());
        }
        assertTrue(shadowOf(OnRoadActivity.mCamera).isPreviewing());
        preview(frame(200, 0, 640));
        assertNotNull(activity.laneResult);
    }

    @Test
    public void destroyReleasesTheCameraAndStopsListeningToGps() {
        start();
        android.hardware.Camera camera = OnRoadActivity.mCamera;
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(camera).isReleased());
        // destroy clears the static camera and removes every location listener, so a later GNSS
        // status leaves the icon red.
        assertNull(OnRoadActivity.mCamera);
        assertTrue(gps().getLocationUpdateListeners().isEmpty());
        Button icon = (Button) view(R.id.b_gps);
        satellites(5);
        assertEquals(0xFFC62828, ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void showMsgShowsAToast() {
        start();
        activity.showMsg("hello", 0);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}

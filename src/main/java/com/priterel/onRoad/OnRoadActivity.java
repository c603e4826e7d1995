/*
 * Cuts each camera preview frame to a thin band at the height of a draggable on-screen strip,
 * turns it into a 480-by-55 image flipped top to bottom, and hands it to the native OnRoad
 * library, whose result places a centre arrow. At speed with a good GPS fix, the arrow is shown
 * and a warning sound plays. A handler registers GPS listeners that fill mLocation and count,
 * which the frame path reads. The strip offset which is set by touch, saved to preferences and
 * restored in onStart. The camera is released in onStop and reopened in onRestart.
 */
package com.priterel.onRoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priterel.onRoadlib.OnRoad;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import kr.co.priterel.util.ReSizeView;

public class OnRoadActivity extends Activity {

    public static Camera mCamera;
    public static CameraPreview mPreview;
    public OnRoad onroad;
    /**
     * Display width over 480 and height over 640, set in onCreate; they scale layout numbers given
     * for a 480-by-640 screen.
     */
    float widthgob;
    float heightgob;
    private FrameLayout preview;

    /**
     * Reallocated on every frame in JNI2 to hold 480 by HEIGHT pixels of the band.
     */
    private int[] pixels; // 값 가져올 것들

    /**
     * Only elements 2 and 3 are read, to place the centre arrow.
     */
    float[] laneResult;        //Jni로 가져온 결과물값
    public static Parameters mParameters;
    public static int cha = 0;
    public static Location gps;
    public static Location network;
    /**
     * Latest location, written by the GPS listeners and read on each frame to gate the warning;
     * null until a location is known.
     */
    public static Location mLocation = null;
    public static MediaPlayer mp;
    private ImageView arrowl;
    private ImageView arrowr;
    private ImageView arrowc;
    public static Bitmap bn;
    private ImageView iv;
    private ImageView ivTouch;
    /**
     * True while a finger is on the strip; preview frames are skipped meanwhile.
     */
    private boolean touch_on;
    /**
     * Dead zone in pixels: a drag smaller than this from the touch-down point moves nothing.
     */
    private int allowGap = 3;
    LocationManager manager;
    /**
     * Drags the detection strip vertically. Only the first touched view is captured in selectImage
     * until release. While it is captured, the three arrows are hidden, the touch overlay is shown
     * and frame processing pauses through touch_on.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            touchY = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (selectImage == null) {
                        selectImage = (ImageView) v;
                        touch_on = true;
                        selY = preY = touchY;
                        arrowl.setVisibility(ImageView.INVISIBLE);
                        arrowc.setVisibility(ImageView.INVISIBLE);
                        arrowr.setVisibility(ImageView.INVISIBLE);
                        ivTouch.setVisibility(ImageView.VISIBLE);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (selectImage == v) {
                        if (selectImage.getId() == R.id.imgView) {
                            ty = touchY - preY;

                            // Movement within allowGap of the touch-down point preY is ignored:
                            // down at 300 and now at 302 gives 2, which is inside the 3-pixel gap.
                            if (ty > (-allowGap) && ty < allowGap) {
                                return true;
                            } else {
                                // The offset is measured from the last applied point selY, so the
                                // strip moves as far as the finger does.
                                ty = touchY - selY;
                                selY = touchY;
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)iv.getLayoutParams();
                                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)ivTouch.getLayoutParams();
                                FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams)arrowl.getLayoutParams();
                                FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams)arrowc.getLayoutParams();
                                FrameLayout.LayoutParams lp5 = (FrameLayout.LayoutParams)arrowr.getLayoutParams();

                                // The touch overlay copies the strip's margin; the arrows are
                                // shifted by the same ty further down.
                                lp.topMargin = lp.topMargin + ty;
                                lp2.topMargin = lp.topMargin;

                                System.out.println("y : " + (int) (640 * ReSizeView.m_fScale));

                                // Keeps the strip between the 65-pixel top offset and that offset
                                // plus three quarters of 640 scaled by heightgob; with m_fScale
                                // and heightgob both 1, the range is 65 to 545. Clamping sets
                                // every view to the bound and zeroes ty, so the arrows are not
                                // shifted a second time.
                                if (lp.topMargin < (int) (65 * ReSizeView.m_fScale)) {
                                    ty = 0;
                                    lp.topMargin = (int) (65 * ReSizeView.m_fScale);
                                    lp2.topMargin = (int) (65 * ReSizeView.m_fScale);
                                    lp3.topMargin = (int) (65 * ReSizeView.m_fScale);
                                    lp4.topMargin = (int) (65 * ReSizeView.m_fScale);
                                    lp5.topMargin = (int) (65 * ReSizeView.m_fScale);

                                } else if (lp.topMargin > (int) (65 * ReSizeView.m_fScale) + (int) (640 * heightgob * 0.75)) {
                                    ty = 0;
                                    lp.topMargin = (int) (65 * ReSizeView.m_fScale) + (int) (640 * heightgob * 0.75);
                                    lp2.topMargin = (int) (65 * ReSizeView.m_fScale) + (int) (640 * heightgob * 0.75);
                                    lp3.topMargin = (int) (65 * ReSizeView.m_fScale) + (int) (640 * heightgob * 0.75);
                                    lp4.topMargin = (int) (65 * ReSizeView.m_fScale) + (int) (640 * heightgob * 0.75);
                                    lp5.topMargin = (int) (65 * ReSizeView.m_fScale) + (int) (640 * heightgob * 0.75);
                                }

                                lp3.topMargin = lp3.topMargin + ty;
                                arrowl.setLayoutParams(lp3);
                                lp4.topMargin = lp4.topMargin + ty;
                                arrowc.setLayoutParams(lp4);
                                lp5.topMargin = lp5.topMargin + ty;
                                arrowr.setLayoutParams(lp5);

                                // which is also read by every preview frame to choose the band to
                                // analyse, and it is committed to preferences on each step of the
                                // drag.
                                which = lp.topMargin;

                                Editor e = sp.edit();
                                e.putInt("which", which);
                                e.commit();

                                iv.setLayoutParams(lp);
                                ivTouch.setLayoutParams(lp2);
                                return true;
                            }
                        }
                        return true;
                    }
                    break;

                // Release always clears touch_on and hides the overlay, even for a view that was
                // not captured.
                case MotionEvent.ACTION_UP:
                    touch_on = false;
                    ivTouch.setVisibility(ImageView.GONE);
                    if (selectImage != null) {
                        selectImage = null;
                        return true;
                    }
                    break;

            }

            return false;
        }

    };

    private ImageView selectImage;
    private int touchY, preY, selY, ty;

    public static final String SNAME = "WHICH";
    private SharedPreferences sp;
    private int which = 0;  //중요한 키값


    private ImageView info;
    private Camera.PreviewCallback previewCallback;

    public void onCreate(Bundle savedInstanceState){	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        /* 디스플레이 받아오기 */
        sp = getSharedPreferences(SNAME, MODE_PRIVATE);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


        System.out.println("가로 : " + display.getWidth());
        System.out.println("세로 : " + display.getHeight());

        // For example, a 1080-by-1920 display gives widthgob 2.25 and heightgob 3.0.
        widthgob = (float) display.getWidth()/ 480;
        heightgob = (float) display.getHeight() / 640;


        /* 리사이즈 */
        ReSizeView reSize = new ReSizeView(
                getResources().getConfiguration().orientation,
                getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight()
        );
        if (reSize.GetScale() != 1.0f) {		//true ==> resize
            reSize.recursiveReSizeView(getWindow().getDecorView(), null);
        }

        /* gps 정보 받아오기*/
        gps_handler.sendEmptyMessage(0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /*카메라 초기화*/
        mCamera = getCameraInstance();
        // The warning sound is loaded once here and reused by every frame that raises a warning.
        mp = MediaPlayer.create(this, R.raw.warning);
        // CameraPreview gets the same camera and starts it when its surface is created.
        mPreview = new CameraPreview(this, mCamera);
        preview = (FrameLayout) findViewById(R.id.camera_preview2);
        preview.addView(mPreview);

        arrowl = (ImageView)findViewById(R.id.imgArrawL);
        arrowr = (ImageView)findViewById(R.id.imgArrawR);
        arrowc = (ImageView)findViewById(R.id.imgArrawC);

        iv = (ImageView) findViewById(R.id.imgView);
        // Only the strip view takes touches; ivTouch is shown during a drag but has no listener.
        iv.setOnTouchListener(touchListener);

        ivTouch = (ImageView) findViewById(R.id.imgViewTouch);

        b_gps = (Button) findViewById(R.id.b_gps);
        tv_speed = (TextView) findViewById(R.id.speed);
        tv_s_km = (TextView) findViewById(R.id.speedkm);
        info  = (ImageView) findViewById(R.id.info);



        b_info = (Button) findViewById(R.id.b_info);

        // Toggles the info image and brings it to the front when shown; a back press also hides
        // it.
        b_info.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                if(info.getVisibility() == ImageView.VISIBLE){

                    info.setVisibility(ImageView.INVISIBLE);

                }else{
                    info.setVisibility(ImageView.VISIBLE);
                    info.bringToFront();

                }
            }

        });

            /* Onroad lib 발동 Initialize */
        onroad = new OnRoad();
        // The library is initialised before the frame callback is installed below, so JNI2 does
        // not run before this.
        onroad.InitializeFromJni();
        //480의 카메라 값
        onroad.SetEnvFromJni(480, Define.HEIGHT, 0, 480, 30, 85);

        /*카메라 관련*/
        mParameters = mCamera.getParameters();
        // decodeNV21 relies on this size: the strip offset is scaled onto the 640-pixel width, and
        // the band spans the full 480-pixel height.
        mParameters.setPreviewSize(640,480);
        mParameters.setRotation(0);
        mCamera.setParameters(mParameters);
        // The callback is kept in previewCallback so that onRestart can attach it to the reopened
        // camera.
        mCamera.setPreviewCallback(previewCallback = new Camera.PreviewCallback() {

			public void onPreviewFrame(byte[] data, Camera camera) {
                // Frames are dropped while the strip is being dragged; otherwise the band position
                // which is read fresh for each frame.
                if(!touch_on){
                    if(data != null){
                        Bitmap b = decodeNV21(data,mParameters, which);
                        JNI2(b);
                    }

                }else {
                    System.out.println("touch_off");
                }
			}
		});
	}

    @Override
    public void onRestart(){
        super.onRestart();
        // The camera freed on stop is opened again with the same preview size and frame callback;
        // CameraPreview starts its preview when the surface is created again.
        mCamera = getCameraInstance();
        mCamera.setParameters(mParameters);
        mCamera.setPreviewCallback(previewCallback);
        CameraPreview.mCamera = mCamera;
    }
	@Override
	public void onStart() {
		super.onStart();

        /*
        * 이거는 gps 꺼져있는지 확인하는 부분인데 꺼져있을경우
        * gps설정으로 이동하게함*/
        LocationManager location;
        location = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // An empty Criteria with enabledOnly true lists only the enabled providers.
        List<String> gpsmode = location.getProviders(criteria, true);

        // The dialog appears whenever the GPS provider is not among the enabled ones, including
        // when none is enabled.
        if (!gpsmode.contains(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder   dialog = new AlertDialog.Builder(this);
            dialog.setTitle("GPS 설정");
            dialog.setMessage("GPS 위성 사용을 선택해주십시요.\n사용하지 않을 시에는 사용 하실수 없습니다..");
            dialog.setPositiveButton("위치 및 보안 설정", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system location settings; the check runs again on the next
                    // onStart.
                    startActivityForResult(new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                }
            });
            dialog.setNegativeButton("사용 안함", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining closes the activity.
                    finish();
                }
            });

            dialog.show();
        }



        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)iv.getLayoutParams();
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)ivTouch.getLayoutParams();
        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams)arrowl.getLayoutParams();
        FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams)arrowc.getLayoutParams();
        FrameLayout.LayoutParams lp5 = (FrameLayout.LayoutParams)arrowr.getLayoutParams();

        // Pixel offset of the detection strip, saved across runs with the 65-pixel header already
        // in it; the first run puts the strip just below the header. It is reapplied to the strip,
        // the touch overlay and all three arrows.
        which = sp.getInt("which", (int) (65 * ReSizeView.m_fScale));
        lp.topMargin = which;
        lp2.topMargin = which;
        lp3.topMargin = which;
        lp4.topMargin = which;
        lp5.topMargin = which;

        iv.setLayoutParams(lp);
        ivTouch.setLayoutParams(lp2);
        arrowl.setLayoutParams(lp3);
        arrowc.setLayoutParams(lp4);
        arrowr.setLayoutParams(lp5);

	}

    @Override
    public void onStop() {
        super.onStop();
        // The offset is saved here, as well as during drags and on back press.
        Editor e = sp.edit();
        e.putInt("which", which);
        e.commit();
        // The camera is freed while the screen is stopped, so other apps can open it.
        if(mCamera != null){
            // Detaching the callback before release stops frames from being delivered to JNI2.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides an open info image; otherwise the offset is saved and
        // the activity finishes.
        if(info.getVisibility() == ImageView.VISIBLE){

            info.setVisibility(ImageView.INVISIBLE);

        }else{
            Editor e = sp.edit();
            e.putInt("which", which);
            e.commit();
            finish();
        }
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mCamera is null here when onStop already released it, so the camera is not released
		// twice.
		if(mCamera != null){
            mCamera.setPreviewCallback(null);       //onDestroy 때 프리뷰 콜백을 해제함
			mCamera.release();
	        mCamera = null;
		}
		if(mp != null){
			mp.release();
			mp = null;
		}
		// Removes the location and GPS status listeners after message 0 has added them.
		gps_handler.sendEmptyMessage(1);
	}

    /**
     * Turns one band bitmap into the native library's input, runs the native search and places the
     * centre arrow from the result. The bitmap must be at least 480 wide and HEIGHT rows tall;
     * decodeNV21 yields 480 by 56.
     */
    public void JNI2(Bitmap bitmap) { // bitmap 사용
        pixels = new int[480 * Define.HEIGHT]; // 값 가져올 것들
        int[] framtest = new int[480 * Define.HEIGHT];
        bitmap.getPixels(pixels, 0, 480, 0, 0, 480, Define.HEIGHT );
        // 위아래를 뒤집어서 복사
        for(int y = 0; y < Define.HEIGHT; y++) {
            for(int x = 0; x < 480; x++) {
                // Row y goes to row HEIGHT-1-y: with HEIGHT 55, row 0 lands in row 54 and row 54
                // in row 0.
                framtest[(Define.HEIGHT - (y+1)) * 480 + x ]= pixels[y * 480 + x];
            }
        }

        // The environment is set to the full 480-by-55 frame on each call, replacing the values
        // given in onCreate.
        onroad.SetEnvFromJni(480, Define.HEIGHT, 0, 480, 0, Define.HEIGHT);
        // The length argument is the array's size in bytes: 26400 ints times 4 gives 105600.
        onroad.SetImgArrayFromJni2(framtest, framtest.length * 4, 4);
        onroad.FindLaneFromJni();
        laneResult = onroad.GetResultFromJni();


        System.out.println("ffff" + laneResult[2] + "," + laneResult[3]);

        FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams)arrowc.getLayoutParams();

        /* 차선이 검출된 경우에만 화살표 위치를 잡고, 그 외에는 숨김 */
        if(laneResult[2] != 0) {

            // The left margin is -laneResult[3] / laneResult[2], scaled by widthgob, less 30
            // scaled pixels. For example, widthgob 1.5, [2] = 2 and [3] = -400 give (int)300 -
            // (int)45 = 255. The zero test above avoids dividing by zero.
            lp4.leftMargin = (int)(widthgob * (-laneResult[3] / laneResult[2]))
                    - (int)(widthgob * 30);
            if(mLocation != null){
                // The arrow and sound need more than 60 km/h (getSpeed is in m/s, so it is
                // multiplied by 3.6), at least five satellites in the fix and accuracy within 25
                // m; 20 m/s is 72 km/h. When a result is found but these tests fail, the arrow
                // keeps its previous visibility.
                if(mLocation.getSpeed() * 3.6 > Define.ENABLE_SPEED && count >= 5 && mLocation.getAccuracy() <= 25) {
                    arrowc.setVisibility(ImageView.VISIBLE);
                    // The sound is started only when it is not already playing, so frames during
                    // playback do not restart it.
                    if (!mp.isPlaying()) {
                        mp.start();
                    }
                }
            }
        } else {
            lp4.leftMargin = 0;
            arrowc.setVisibility(ImageView.INVISIBLE);
        }
        arrowc.setLayoutParams(lp4);
    }

    /**
     * Crops the preview frame to the band under the strip and returns it turned a quarter turn, or
     * returns null for formats other than NV21, JPEG and RGB_565. The NV21 band is compressed to
     * JPEG at quality 100 and decoded back into a 56-by-480 bitmap, which the rotation turns into
     * 480 by 56.
     */
    public Bitmap decodeNV21(byte[] data, Parameters ps, int which) {
        Bitmap retimage2 = null;
        Bitmap retimage;
        int sch = getWindowManager().getDefaultDisplay().getHeight();
        if(ps.getPreviewFormat() == ImageFormat.NV21){
            int w = ps.getPreviewSize().width;
            int h = ps.getPreviewSize().height;
            YuvImage yuv_image = new YuvImage(data, ps.getPreviewFormat(), w, h, null);
            System.out.println("which : " + which + ","
                    + sch+ "," + (int) ((float) which / sch * 640 + 55) + "," +  (int) ((float) which / sch * 640));
            // The strip's screen offset is scaled from display height to the 640-pixel preview
            // width: which 400 on a 1280-high display gives column 200, so the band spans columns
            // 200 to 256 across all 480 rows.
            Rect rect = new Rect((int) ((float) which / sch * 640), 0,(int) ((float) which / sch * 640) + 56, 480);

            ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
            yuv_image.compressToJpeg(rect, 100, out_stream);
            retimage = BitmapFactory.decodeByteArray( out_stream.toByteArray(), 0, out_stream.size() );
            retimage2 = rotate(retimage, 90);


        }else if(ps.getPreviewFormat() == ImageFormat.JPEG || ps.getPreviewFormat() == ImageFormat.RGB_565 ){
            // These formats are decoded whole, with no crop, and only rotated.
            retimage = BitmapFactory.decodeByteArray(data, 0, data.length);
            retimage2 = rotate(retimage, 90);
        }
        return retimage2;

    }

    /**
     * Turns the bitmap about its centre and recycles the input when a new bitmap results, so
     * callers must use only the returned one. Zero degrees, a null bitmap or running out of memory
     * return the input unchanged.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if ( degrees != 0 && bitmap != null )
        {
            Matrix m = new Matrix();
            m.setRotate( degrees,  bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f );

            try
            {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if ( bitmap != b2 )
                {
                    bitmap.recycle();
                    bitmap = b2;
                }
            }
            catch ( OutOfMemoryError ex )
            {
                // We have no memory to rotate. Return the original bitmap.
            }
        }

        return bitmap;
    }


	/**
	 * Callers get the opened camera; if opening throws, the process ends.
	 */
	public static Camera getCameraInstance(){     
        Camera c = null;         
        try {                  
        	c = Camera.open();         
        } catch (Exception e){        
        	Log.d("Camera Instance", "Null");
        	Process.killProcess(Process.myPid());
        }         
        return c; 
    }

    private TextView tv_s_km, tv_speed;
    /**
     * Satellites used in the last fix, written by the GPS status listener and read by JNI2 and the
     * speed display; five or more counts as a good fix.
     */
    public int count = 0;
    private Button b_gps;
    private Button b_info;


    /**
     * Message 0, queued from onCreate and therefore handled after the views are found, registers a
     * GPS location listener (at most every 1000 ms or 10 m) and a GPS status listener. Message 1,
     * sent from onDestroy, removes both. Each message refetches the LocationManager into manager,
     * which the status listener also uses.
     */
    private Handler gps_handler = new Handler()
    {
        String  sLoc  = null;
        String provider  = "gps";
        GpsStatus.Listener GPSListener = new GpsStatus.Listener() {
            public void onGpsStatusChanged(int event) {

                // Each status event recounts the satellites used in the fix from zero, refreshes
                // mLocation from the last known GPS location and then sets the satellite button
                // image.
                GpsStatus status = manager.getGpsStatus(null);
                mLocation  = manager.getLastKnownLocation(provider);

                Iterable<GpsSatellite> sats = status.getSatellites();
                Iterator<GpsSatellite> satl = sats.iterator();
                count = 0;
                while (satl.hasNext()){
                    GpsSatellite gpssatellite = satl.next();

                    if(gpssatellite.usedInFix()){
                        count ++;

                    }
                }

                if(count >= 5){

                    b_gps.setBackgroundDrawable(getResources().getDrawable(R.drawable.satellite_good));

                }else if(count < 5){

                    b_gps.setBackgroundDrawable(getResources().getDrawable(R.drawable.satellite_bad));

                }

            }
        };

        @Override
        public void handleMessage(Message msg) {
            manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            if (msg.what == 1) {
                manager.removeUpdates(listener);
                manager.removeGpsStatusListener(GPSListener);
                return;
            }

            gps = manager.getLastKnownLocation("gps");
            manager.requestLocationUpdates("gps", 1000, 10, listener);
            mLocation = manager.getLastKnownLocation(provider);
            manager.addGpsStatusListener(GPSListener);

        }

        // 위치 정보 콜백 함수
        LocationListener listener  = new LocationListener() {
            public void onLocationChanged(Location location) {
                updateWithNewLocation(location);
            }

            // 프로바이더의 상태가 변했을 때 시스템으로부터 호출
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Status and provider changes pass null, which resets the display to 0.
                updateWithNewLocation(null);
            }

            public void onProviderDisabled(String provider) {
                updateWithNewLocation(null);
            }

            public void onProviderEnabled(String provider) {
                updateWithNewLocation(null);
            }
        };
        //시스템으로 부터 받은 위치정보를 화면에 갱신해주는 메소드
        private void updateWithNewLocation(Location location) {
            if (location != null) {
                mLocation = location;

                // Speed is shown in whole km/h, truncated: 16.9 m/s is 60.84 and shows as 60. It
                // is shown only with five satellites and accuracy within 25 m; otherwise the
                // display shows 0.
                int speed = (int)(location.getSpeed() * 3.6);

                if(count >= 5 && location.getAccuracy() <= 25){

                    tv_speed.setText("" + speed);

                }else{
                    tv_speed.setText("0");
                }

            } else {
                tv_speed.setText("0");
            }
        }

    };

    /*Toast: 시간에 따라 나오는 팝업메세지*/
    public void showMsg(String msg, int option) {
        // option is passed to Toast as the duration, such as Toast.LENGTH_SHORT.
        Toast.makeText(this, msg, option).show();
    }

}

/*
 * Takes one photo with the front-facing camera without any visible preview and saves it as a JPEG
 * in the app's private directory. The constructor drives the whole sequence: it calls
 * surfaceCreated, which opens the camera and calls surfaceChanged. That starts a preview on an
 * offscreen SurfaceTexture and requests the picture. mBackPictureCallback then stops and releases
 * the camera, writes a file named by the current time and sets the "foto" preference to "si".
 * GalleryDialog lists the same directory.
 */
package com.brilebex.protector;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackCameraService extends SurfaceView implements SurfaceHolder.Callback  {
		
	    private Context 		pContext;
	    /**
	     * True from startPreview until the picture callback; surfaceChanged stops a running
	     * preview before it changes parameters.
	     */
	    private boolean 		pPreviewRunning = false;
	    public SurfaceHolder 	pSurfaceHolder;
	    public Camera 			pCamera;
		
		/**
		 * Calls surfaceCreated directly instead of waiting for the holder's callback, so capture
		 * begins as soon as the object is built.
		 */
		BackCameraService(Context context)
	    {
	        super(context);
			Log.d("CAMERA SERVICE", "backCam started");

	        pContext        = context;
	        pSurfaceHolder  = getHolder();
			pSurfaceHolder.addCallback(this);
			pSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceCreated(pSurfaceHolder);
	    }
		  
		/**
		 * Returns the first camera2 id whose lens faces front, parsed as an int for Camera.open.
		 * It returns 0 when none faces front or the id list cannot be read. An id whose
		 * characteristics lookup throws is skipped and the loop goes on.
		 */
		@SuppressWarnings("deprecation")
		int getFrontFacingCameraId() {
		        CameraManager cManager = (CameraManager) pContext.getSystemService(Context.CAMERA_SERVICE);
		        try {
		            for (final String cameraId : cManager.getCameraIdList()) {
		                CameraCharacteristics characteristics = null;
		                try {
		                    characteristics = cManager.getCameraCharacteristics(cameraId);
		                    int cFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
		                    if (cFacing == CameraCharacteristics.LENS_FACING_FRONT)
		                        return Integer.parseInt(cameraId);
		                } catch (CameraAccessException e) {
		                    e.printStackTrace();
		                }
		            }
		        } catch (CameraAccessException e) {
		            e.printStackTrace();
		        }

		    return 0;
		}
	    @Override
	    public void surfaceCreated(SurfaceHolder holder)
	    {
			Log.d("CAMERA SERVICE", "backCam surface created");

	        try
	        {
	            // Releases a camera this object already holds, so calling again does not leave the
	            // earlier Camera open.
	            if(pCamera != null)
	            {
	                pCamera.release();
	                pCamera = null;
	            }
	            int camId = getFrontFacingCameraId();
	            pCamera = Camera.open(camId);
	        }
	        catch(Exception e)
	        {
				Log.e("ATTENZIONE","failed to open Camera");
	            e.printStackTrace();
	            // No camera, no picture: the lock screen stays as it is.
	            return;
	        }
	        
	        // The three 2s are never read by surfaceChanged; it uses only the holder.
	        surfaceChanged(holder, 2 ,2 ,2);
	    }

	    @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	    {
			Log.d("CAMERA SERVICE", "backCam surface changed");

	        if(pPreviewRunning)
	        {
	            pCamera.stopPreview();
	        }

	        // get params, set params
	        Camera.Parameters p = pCamera.getParameters();
	        List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();
	        // Takes the entry at index 1 of the supported preview sizes, so the camera must report
	        // at least two.
	        Camera.Size previewSize        = previewSizes.get(1);
	        p.setPreviewSize(previewSize.width, previewSize.height);
	        // Failures here are only logged; the capture goes on with whatever parameters the
	        // camera kept.
	        try 
	        {
	            pCamera.setParameters(p);
	            pCamera.setPreviewDisplay(holder);
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }

			// An offscreen SurfaceTexture gives the preview a target that needs no visible view.
			SurfaceTexture st = new SurfaceTexture(0);

			try{
				pCamera.setPreviewTexture(st);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // start preview with new settings
	        pCamera.startPreview();
	        pPreviewRunning = true;
	        // takePicture is only valid while a preview runs, hence startPreview just above. The
	        // same callback is passed as the raw and the JPEG receiver. Raw data comes as null
	        // unless a raw buffer was added, so the data != null check leaves saving to the JPEG
	        // call.
	        pCamera.takePicture(null, mBackPictureCallback, mBackPictureCallback);

	        // Called directly and only logs; the camera stays open until the picture callback
	        // releases it.
	        surfaceDestroyed(holder);
	    }

	    @Override
	    public void surfaceDestroyed(SurfaceHolder holder)
	    {
			Log.d("CAMERA SERVICE", "backCam surface destroyed");
	    }
		
	    Camera.PictureCallback mBackPictureCallback= new Camera.PictureCallback()
	    {
	        public void onPictureTaken(byte[] data, Camera camera)
	        {
				pCamera = camera;
	            if(data != null)
	            {
					// The camera is stopped and released before the slower decode and write, so it
					// is freed even if saving fails.
					pCamera.stopPreview();
	                pPreviewRunning = false;
	    			pCamera.release();
	        		try
	                {
	        			BitmapFactory.Options opts = new BitmapFactory.Options();
	              		// inScaled=false keeps the decoded bitmap at the picture's own pixel size,
	              		// with no density scaling.
	              		opts.inScaled = false;
	              		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	              		ContextWrapper cw = new ContextWrapper(pContext.getApplicationContext());
	              // cartella interna
      			        File root = cw.getDir(pContext.getFilesDir().getName(), Context.MODE_PRIVATE);
	              		// getDir with the files directory's name is the same expression
	              		// GalleryDialog lists; the directory is created here if it is missing.
	              		if (!root.isDirectory() || !root.exists())
	              			root.mkdirs();
	              		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",Locale.US);
	              		Date now = new Date();
	              		// Names have one-second resolution, so two pictures in the same second
	              		// share a name and the later write overwrites the earlier file.
	              		String fileName = formatter.format(now) + ".jpg";
	              		File file = new File(root.getAbsolutePath(), fileName);
	              		try
                        {
                            file.createNewFile();
	              			FileOutputStream ostream = new FileOutputStream(file);
	              			// Re-encodes the decoded bitmap as JPEG at quality 75 instead of
	              			// writing the camera's bytes directly.
	              			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);                                
	              			ostream.close();
            				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(pContext.getApplicationContext());
		    				// Set only after the file has been written and closed; an exception
		    				// above skips it.
		    				sp.edit().putString("foto","si").commit();

	              		}
	              		catch (Exception e)
                        {
	              			e.printStackTrace();
	              		}
	                }
	        		catch (Exception e)
                    { 
	                    e.printStackTrace(); 
	                }
	            }
	        }
	    };
/**
 * Static, so the last decoded picture stays referenced after this object is gone.
 */
public static Bitmap bitmap;
}

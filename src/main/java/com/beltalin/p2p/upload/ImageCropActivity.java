/*
 * Lets the user crop an image file whose path arrives as the IMAGE_DATA_URL extra, shown inside a
 * ClipImageLayout. onCreate checks that the path is non-empty and that the file exists; if either
 * check fails it shows a toast and finishes. Otherwise it shows a LoadingDialog and starts an
 * ImageLoadTask on a new thread, passing it this activity. onOk starts an ImageSaveTask the same
 * way, and the handler is also built around this activity.
 */
package com.beltalin.p2p.upload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.beltalin.p2p.R;
import com.beltalin.p2p.widget.crop.ClipImageLayout;

import java.io.File;

import util.LoadingDialog;

public class ImageCropActivity extends Activity {
    
    String imagePath;
    ClipImageLayout clipLayout;
    Bitmap bitmap;
    /**
     * Built with this activity, the same instance the load and save tasks receive.
     */
    Handler handler = new ImageCropHandler(this);
    private static final String TAGING = "----------";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_crop);
        imagePath = getIntent().getStringExtra("IMAGE_DATA_URL");
        // Both the empty check and the file check return right after finish(), so clipLayout is
        // never looked up and no load thread starts for a bad path.
        if(imagePath == null || imagePath.length() == 0) {
            Toast.makeText(ImageCropActivity.this, " file doesn't exist ! " + imagePath, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        File file = new File(imagePath);
        if(!file.exists()) {
            Toast.makeText(ImageCropActivity.this, " file doesn't exist ! " + imagePath, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        clipLayout = (ClipImageLayout) this.findViewById(R.id.id_clipImageLayout);
        // The dialog opens before the load thread starts, so it is already showing while the image
        // loads off the main thread.
        LoadingDialog.show(this, "", "");
        new Thread(new ImageLoadTask(this)).start();
    }
    
	@Override
	protected void onDestroy() {
		Log.e(TAGING, "------onDestroy------");
		// bitmap is only recycled when something has set it, so leaving before the load finishes
		// is harmless here.
		if(bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
	
    public void onCancel(View v) {
        Log.e(TAGING, "------onCancel------");
        finish();
    }
    
    public void onOk(View v) {
        Log.e(TAGING, "------onOk------");
        clipLayout.getClippedBitmap();
        // The ok button is made unclickable before the save thread starts, so a second tap cannot
        // start a second ImageSaveTask.
        findViewById(R.id.ok).setClickable(false);
        new Thread(new ImageSaveTask(this)).start();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Bugtags sees every touch first; the return value still comes from the normal dispatch.
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }
}

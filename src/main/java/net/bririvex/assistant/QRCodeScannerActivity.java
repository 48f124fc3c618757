package net.bririvex.assistant;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.metrics.MetricsConstants;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.utils.Log;

import java.io.IOException;

/**
 * Shows the camera preview and returns the text of the first QR code it reads as the "contents"
 * extra. Closing it returns no result.
 */
public class QRCodeScannerActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "QRCodeScannerActivity";

    private final QRCodeReader fReader = new QRCodeReader();
    private SurfaceView fPreview;
    private Camera fCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fPreview = new SurfaceView(this);
        fPreview.getHolder().addCallback(this);
        setContentView(fPreview);
        MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), MetricsConstants.QR_CODE_SCANNER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            fCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera not available", e);
        }
        if (fCamera == null) {
            finish();
            return;
        }
        fCamera.setPreviewCallback(this);
        startPreview(fPreview.getHolder());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fCamera != null) {
            fCamera.setPreviewCallback(null);
            fCamera.stopPreview();
            fCamera.release();
            fCamera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            fCamera.setPreviewDisplay(holder);
            fCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = fReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("contents", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No code in this frame; the next one is tried.
        } finally {
            fReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (fCamera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

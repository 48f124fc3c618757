/*
 * Covers connecting by QR code under Robolectric. In the first test, tapping the scan button must
 * start the scanner. The test builds the scanner from that intent and takes its camera. It feeds
 * the preview callback a blank frame and then a frame from frame() that encodes address(). The
 * scanner must stay open on the first and finish on the second. Its result, handed back to the
 * connect screen, must then start the remotes screen. The other two tests cover a cancelled scan,
 * and the camera rationale and settings dialogs reached without the permission.
 */
package net.bririvex.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRCodeConnectTest extends HostTestSupport {

    /** A camera preview frame (NV21) showing the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is drawn height by height pixels, so it fills only the left square of the
        // frame. The matrix is at least height wide, so every x below height indexes inside it.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        // This is the NV21 size: a full luminance plane of width*height bytes followed by chroma
        // at a quarter of the resolution, width*height/2 bytes. For example, 640x480 gives 307200
        // + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the trailing half stays grey; the luminance plane is
        // overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A dark module gives luma 0 and a light one 255. Columns from height onward get
                // 255, so a frame wider than tall has a white strip on the right of the code.
                frame[y * width + x] = (byte) (x < height && code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void scannedCodeOfTheHostAddressConnects() throws Exception {
        // The permission is granted first so the click can go straight to the scanner; the third
        // test covers the path without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ConnectActivity activity = launchConnect();
        activity.findViewById(R.id.connectButtonScanQR).performClick();
        Intent scan = started(activity);
        assertEquals(QRCodeScannerActivity.class.getName(), scan.getComponent().getClassName());

        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan).setup().get();
        // The camera is read by reflection from field fCamera because the test needs the shadow of
        // that exact camera to push preview frames into.
        Field cameraField = QRCodeScannerActivity.class.getDeclaredField("fCamera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(scanner);
        // Frames are sized from the preview size the camera reports, so the scanner reads them at
        // the dimensions it set up.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame holds no code, so the scanner must not finish on it.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue(!scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(address(), size.width, size.height));
        assertTrue(scanner.isFinishing());

        // The result is not delivered on its own here; the scanner's result code and intent are
        // passed back to the connect screen by hand.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(RemoteActivityMaster.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void closedScannerLeavesTheScreenAsItWas() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ConnectActivity activity = launchConnect();
        activity.findViewById(R.id.connectButtonScanQR).performClick();
        // RESULT_CANCELED with null data is what a user leaving the scanner produces.
        shadowOf(activity).receiveResult(started(activity), Activity.RESULT_CANCELED, null);
        waitUntil("a moment", () -> true);
        assertEquals(null, started(activity));
    }

    @Test
    public void rationaleAsksAgainAndARefusalLeadsToTheSettingsDialog() {
        ConnectActivity activity = launchConnect();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.findViewById(R.id.connectButtonScanQR).performClick();
        waitForDialog(activity, DIALOG.CAMERA_PERMISSION_EXPLANATION);
        press(dialog(activity, DIALOG.CAMERA_PERMISSION_EXPLANATION), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // An empty result is what Android gives when the request is interrupted; it comes before
        // the real denial below, and the screen must take it without failing.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // After a denial the rationale flag is turned off, which is the state in which the next
        // click must show the settings dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.findViewById(R.id.connectButtonScanQR).performClick();
        waitForDialog(activity, DIALOG.CAMERA_PERMISSION_FROM_SETTINGS);
        press(dialog(activity, DIALOG.CAMERA_PERMISSION_FROM_SETTINGS), DialogInterface.BUTTON_NEGATIVE);
        // The negative button must start an intent whose data is this app's package URI.
        assertEquals("package:net.bririvex.assistant", started(activity).getDataString());
    }
}

/*
 * Checks the baby's name and picture: TakePhotoActivity gets an image from the album or camera
 * through the DlgGetImageLoad chooser, shows it, and on confirm stores the name and a copy of the
 * picture, which the alert screen later shows. Native graphics mode makes bitmap creation,
 * decoding and cropping produce real sizes, so width and height can be asserted. It also checks
 * large-picture decoding and that DlgYesNo returns its answer to the activity that opened it.
 */
package com.evvinor.babycrying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.lib.MYSLIB;
import com.uc.popup.DlgGetImageLoad;
import com.uc.popup.DlgYesNo;
import com.uc.prjcmn.PRJFUNC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTestBase {

	/** Change picture, then the chooser's button: the chooser's answer reaches the screen. */
	private Intent choose(TakePhotoActivity a, int button) {
		click(a, R.id.iv_change_picture);
		ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1001, chooser.requestCode);
		DlgGetImageLoad dlg = Robolectric.buildActivity(DlgGetImageLoad.class, chooser.intent).setup().get();
		click(dlg, button);
		shadowOf(a).receiveResult(chooser.intent, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		return next == null ? null : next.intent;
	}

	/**
	 * Writes a blank ARGB bitmap of the given size under PRJFUNC.APP_PATH and returns its path.
	 */
	private static String image(String name, int w, int h) {
		String path = PRJFUNC.APP_PATH + name;
		MYSLIB.SaveBitmapToFileCache(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), path, true);
		return path;
	}

	private Bitmap shown(TakePhotoActivity a) throws Exception {
		ImageView iv = (ImageView) a.findViewById(R.id.iv_my_baby);
		// The picture is set some time after the result arrives, so the test waits for it instead
		// of reading it at once.
		assertTrue(waitFor(() -> iv.getDrawable() != null));
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	@Test
	public void nameAndAlbumPictureAreStoredAndShownOnTheAlert() throws Exception {
		TakePhotoActivity a = open(TakePhotoActivity.class);
		((EditText) a.findViewById(R.id.et_baby_name)).setText("Mia");
		Intent pick = choose(a, R.id.tv_album);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked file is 30 x 20, so a shown width of 30 proves the picture arrived unscaled.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image("pick.png", 30, 20)))));
		assertEquals(30, shown(a).getWidth());
		click(a, R.id.tv_confirm);
		// The stored path is the screen's own copy, img_work_1.jpg, not the picked file.
		assertEquals(PRJFUNC.APP_PATH + "img_work_1.jpg", prefs.loadBabyPicture());
		assertEquals("Mia", prefs.loadBabyName());

		a = open(TakePhotoActivity.class);
		assertEquals("Mia", ((EditText) a.findViewById(R.id.et_baby_name)).getText().toString());
		// Reopening the screen reloads the stored copy, whose height is still 20.
		assertEquals(20, shown(a).getHeight());

		startService();
		DoorbellDetectedActivity alert = open(new Intent(app, DoorbellDetectedActivity.class).putExtra("EXTRA_PARAM", 2));
		// The alert builds its title from the stored name and shows the stored 30-wide picture.
		assertEquals("Mia is crying.", ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(30, ((BitmapDrawable) ((ImageView) alert.findViewById(R.id.iv_center)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void cameraPhotoIsCroppedToACentredSquare() throws Exception {
		TakePhotoActivity a = open(TakePhotoActivity.class);
		Intent capture = choose(a, R.id.tv_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera result carries no data, so the photo is written to take_camera.jpg before the
		// result is delivered.
		String taken = image("take_camera.jpg", 60, 40);
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		Bitmap b = shown(a);
		// A 60 x 40 photo is cut to a 40 x 40 centred square, the shorter side, and the camera
		// file is deleted afterwards.
		assertEquals(40, b.getWidth());
		assertEquals(40, b.getHeight());
		assertFalse(new File(taken).exists());
		assertEquals(40, BitmapFactory.decodeFile(PRJFUNC.APP_PATH + "img_work_1.jpg").getWidth());

		shadowOf(a).receiveResult(choose(a, R.id.tv_camera), Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());	// backed out of the camera: nothing loads
		// Cancel in the chooser starts neither the album nor the camera.
		assertNull(choose(a, R.id.tv_cancel));
	}

	@Test
	public void fileThatIsNotAnImageShowsTheErrorAndStoresNoPicture() throws Exception {
		TakePhotoActivity a = open(TakePhotoActivity.class);
		File f = new File(PRJFUNC.APP_PATH, "notes.txt");
		try (FileWriter w = new FileWriter(f)) {
			w.write("not an image");
		}
		shadowOf(a).receiveResult(choose(a, R.id.tv_album), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// A file that will not decode as an image shows exactly one toast and leaves no picture to
		// store.
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 1));
		click(a, R.id.tv_confirm);
		// Confirming after the failed load stores an empty picture path.
		assertEquals("", prefs.loadBabyPicture());
	}

	@Test
	public void tallPictureIsDecodedAtHalfSize() {
		// A 10 x 2600 picture comes back 1300 high, decoded at half size.
		assertEquals(1300, PRJFUNC.getBitmapFromPath(image("tall.png", 10, 2600)).getHeight());
	}

	/**
	 * Records the request and result codes it receives, so the popup's answer can be checked.
	 */
	public static class Caller extends Activity {
		int requestCode, resultCode;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
		}
	}

	@Test
	public void messagePopupAnswersItsCaller() {
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		PRJFUNC.showMessagePopup(caller, 77, R.drawable.ic_launcher, "Title", "Message", "Yes");
		// The popup is started for result on the caller, so its answer returns through
		// onActivityResult.
		Intent it = shadowOf(caller).getNextStartedActivityForResult().intent;
		DlgYesNo dlg = Robolectric.buildActivity(DlgYesNo.class, it).setup().get();
		// The cancel button shows "Cancel" though no text for it is passed.
		String[] texts = { "Title", "Message", "Yes", "Cancel" };
		int[] ids = { R.id.tv_title, R.id.tv_message, R.id.tv_ok, R.id.tv_cancel };
		for (int i = 0; i < ids.length; i++)
			assertEquals(texts[i], ((TextView) dlg.findViewById(ids[i])).getText().toString());
		click(dlg, R.id.tv_ok);
		shadowOf(caller).receiveResult(it, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
		// The request code 77 given to showMessagePopup comes back with RESULT_OK after the OK
		// press.
		assertEquals(77, caller.requestCode);
		assertEquals(Activity.RESULT_OK, caller.resultCode);
	}
}

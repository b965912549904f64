/*
 * Shows and edits the baby's picture and name, both loaded from and saved to SharedPreferencesMgr.
 * Tapping the picture opens DlgGetImageLoad with request 1001. Its result starts either a gallery
 * pick or a camera capture, and the image result goes to a background thread that calls
 * PRJFUNC.getImageFromPhone with handler_go. That handler, created on the main thread, closes the
 * progress dialog and then either shows a toast or stores the returned path and reloads the
 * bitmap. confirm saves the current path and name.
 */
package com.evvinor.babycrying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.popup.DlgGetImageLoad;
import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.lib.MYSLIB;

public class TakePhotoActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private final String TAG = "_TakePhotoActivity";
	private Context mContext;

	private EditText m_etBabyName;
	private ImageView m_ivPhoto;
	private String m_strPhotoPath;
	/**
	 * Bitmap shown in m_ivPhoto; loadImage replaces it, releaseValues recycles it, and confirm
	 * treats null as no picture.
	 */
	private Bitmap m_bmpPhoto;

	private final int HMSG_GETIMAGE_SUCCESS = 10001;

	SharedPreferencesMgr m_phoneDb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);
		ActivityTask.INSTANCE.add(this);
		mContext = this;

		PRJFUNC.testPebbleConnected(mContext);
		m_phoneDb = new SharedPreferencesMgr(mContext);

		// update LCD
		updateLCD();

		if (PRJFUNC.DEFAULT_SCREEN == false) {
			scaleView();
		}
	}

	protected void onDestroy() {
		releaseValues();

		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	/**
	 * Loader thread for image results; a new one starts only when none exists yet or the previous
	 * one has ended.
	 */
	private Thread m_thread;

	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent intent) {

		switch (requestCode) {
		// The dialog returns its choice in the "SELECT_ITEM" extra: 251 starts a gallery pick with
		// request code 251, and 252 calls PRJFUNC.doTakeCamera.
		case 1001: {	// select picture
			if (resultCode == Activity.RESULT_OK) {
				int select_index = intent.getIntExtra("SELECT_ITEM", 0);
				if (select_index == 251) {
					Intent intentGallery = new Intent(Intent.ACTION_PICK);
					intentGallery.setType("vnd.android.cursor.dir/image");
					startActivityForResult(intentGallery, 251);
				} else if (select_index == 252) {
					PRJFUNC.doTakeCamera(this);
				}
			}
			break;
		}

		// No break: after the null check, a gallery result falls through into the 252 case and
		// shares its result check and loading thread.
		case 251: {
			// select from album
			if (intent == null || intent.equals(null))
				return;
		}
		case 252: {
			// select from camera; backing out of it loads nothing
			if (resultCode != Activity.RESULT_OK)
				break;
			// handler_go closes this progress dialog on whichever message it receives.
			PRJFUNC.showProgress(mContext, "Loading image....");
			if (m_thread == null || m_thread.isAlive() == false) {
				m_thread = new Thread() {

					public void run() {
						PRJFUNC.getImageFromPhone(TakePhotoActivity.this,
								intent, handler_go, requestCode,
								HMSG_GETIMAGE_SUCCESS);
					}
				};
				m_thread.start();
			}
			break;
		}
		default: {
			break;
		}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void releaseValues() {
		if (m_bmpPhoto != null) {
			m_ivPhoto.setImageDrawable(null);
			m_bmpPhoto.recycle();
			m_bmpPhoto = null;
		}
	}

	private final Handler handler_go = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PRJFUNC.closeProgress();
			switch (msg.what) {
			case 103:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case HMSG_GETIMAGE_SUCCESS:
				String imgpath = (String) msg.obj;
				m_strPhotoPath = imgpath;
				loadImage();
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back action
			goMainActivity();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	// update LCD
	private void updateLCD() {

		if (PRJFUNC.mGrp == null)
			PRJFUNC.resetGraphValue(mContext);

		((ImageView) findViewById(R.id.iv_detecting_state))
				.setSelected(GlobalValues.m_bDetect);
		((ImageView) findViewById(R.id.iv_pebble_state))
				.setSelected(GlobalValues.m_bPebbleWatch);

		m_ivPhoto = (ImageView) findViewById(R.id.iv_my_baby);
		findViewById(R.id.iv_change_picture).setOnClickListener(this);

		m_etBabyName = (EditText) findViewById(R.id.et_baby_name);
		TextView txtView = (TextView) findViewById(R.id.tv_confirm);
		PRJFUNC.setTextViewFont(mContext, txtView, "OpenSans-Bold.ttf");
		txtView.setOnClickListener(this);

		m_strPhotoPath = m_phoneDb.loadBabyPicture();
		loadImage();

		m_etBabyName.setText(m_phoneDb.loadBabyName());
	}

	/**
	 * Loads from m_strPhotoPath, either the stored path or one just returned; if the file gives no
	 * bitmap, m_bmpPhoto stays null and no new image is set.
	 */
	private void loadImage() {
		if (m_bmpPhoto != null) {
			m_bmpPhoto.recycle();
			m_ivPhoto.setImageDrawable(null);
		}

		m_bmpPhoto = MYSLIB.getBitmapFromFile(m_strPhotoPath);
		if (m_bmpPhoto != null)
			m_ivPhoto.setImageBitmap(m_bmpPhoto);
	}

	// scaled views
	private void scaleView() {
		if (PRJFUNC.mGrp == null)
			return;
	}

	private void goMainActivity() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			confirm();
			break;

		case R.id.iv_change_picture:
			onPressPicture();
			break;
		}
	}

	private void onPressPicture() {
		Intent intent = new Intent(this, DlgGetImageLoad.class);
		startActivityForResult(intent, 1001);
		overridePendingTransition(R.anim.from_bottom, R.anim.hold);
	}

	private void confirm() {
		String strBabyName = m_etBabyName.getText().toString();
		// Without a loaded bitmap the path is saved as empty, so a path whose file could not be
		// read is not kept.
		if (m_bmpPhoto == null) {
			m_strPhotoPath = "";
		}

		m_phoneDb.saveBabyPicture(m_strPhotoPath);
		m_phoneDb.saveBabyName(strBabyName);

		finish();
	}
}

/*
 * Lets the user import a file picked from the system document picker or passed in the launching
 * intent as a ROM for one of the emulated systems. startImport detects the ROM type on a
 * background task, and onTaskFinished then checks storage access and duplicates before asking for
 * confirmation. importFile copies the file on a worker thread, then registers it in the ROM list
 * on the main thread and finishes. mSrcFile, mDstFile and mType carry state between these steps,
 * so each step must run after the one before it has set them.
 */
package com.dormevex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dormevex.emu.R;
import com.dormevex.engine.EmuEngine;
import com.dormevex.fileutils.FileEx;
import com.dormevex.grant.DirGrantMan;
import com.dormevex.utils.AsyncTask;
import com.dormevex.utils.EnvironmentMan;
import com.dormevex.utils.FileNameMan;
import com.dormevex.utils.ProgressAsyncTask;
import com.dormevex.utils.RomListPreferences;

public class ImportActivity extends BaseActivity
{
	private static final int    REQ_OPENFILE = 1;

	/**
	 * Detected ROM type; 0 means no supported type was found, and onTaskFinished treats it as not
	 * importable.
	 */
	private int            mType = 0;
	private FileEx         mSrcFile;
	private FileEx         mDstFile;
	private ProgressDialog mProgressDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mDefaultTheme = false;
		super.onCreate(savedInstanceState);
		// A launching intent with data imports that URI directly; without data the user picks a
		// file first.
		Uri uri = getIntent().getData();
		if (uri == null) {
			showOpenFile();
		} else {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			startImport(uri);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_OPENFILE:
			onOpenFileActivityResult(resultCode, data);
			break;
		}
	}

	protected void onOpenFileActivityResult(int resultCode, Intent data)
	{
		// A cancelled or empty pick ends the activity without showing any message.
		if ((resultCode != RESULT_OK) || (data == null)) {
			finish();
			return;
		}

		startImport(data.getData());
	}

	private void showOpenFile()
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// With no picker to start, the activity finishes, as a cancelled pick does.
		try {
			startActivityForResult2(intent, REQ_OPENFILE);
		}
		catch (Exception e) {
			finish();
		}
	}

	private void startImport(Uri uri)
	{
		mSrcFile = FileEx.fromUri(this, uri);
		final String name = mSrcFile.getRealName();
		if (name == null) {
			// With no readable name the raw path is shown, since the name is what the later steps
			// key on.
			String msg = String.format(getString(R.string.msg_import_not_available),
					mSrcFile.getRawPath());
			showErrorDialog(msg);
			return;
		}
		// An extension is needed for type detection; without one mType stays 0 and the import is
		// reported as not available.
		final String ext = FileNameMan.getExt(name);

		ProgressAsyncTask task = new ProgressAsyncTask(this, new AsyncTask.Callback() {
			@Override
			public Object onTask()
			{
				if (ext != null) {
					// Type detection runs on the background task; onFinish then continues on
					// onTaskFinished.
					mType = EmuEngine.getROMType(ImportActivity.this, mSrcFile, ext);
				}
				return null;
			}
			@Override
			public void onFinish(Object result)
			{
				onTaskFinished();
			}
		});
		task.start();
	}

	private void onTaskFinished()
	{
		final String name = mSrcFile.getRealName();

		// The do-while(false) lets each failed check break out to the shared "not available"
		// message below, while the success and duplicate paths return early.
		do {
			if (mType == 0) {
				break;
			} else if (!checkStoragePermission()) {
				break;
			} else if (!DirGrantMan.isGrantedAccessDataDir(this)) {
				break;
			}

			Uri uri = FileNameMan.getEmbeddedRomDir(this, mType).getUri();
			// The destination keeps the source's name inside the type's embedded ROM folder, so
			// the same name and type is treated as the same ROM.
			mDstFile = FileEx.fromUriWithChildPath(this, uri, name);
			if (mDstFile.exists()) {
				String msg = String.format(getString(R.string.msg_import_already_imported),
						name, EmuEngine.getTypeName(mType));
				showErrorDialog(msg);
				return;
			} else if (RomListPreferences.isExistFile(this, mType, name)) {
				String msg = String.format(getString(R.string.msg_import_already_registered),
						name, EmuEngine.getTypeName(mType));
				showErrorDialog(msg);
				return;
			}

			showImportDialog();
			return;
		} while(false);

		String msg = String.format(getString(R.string.msg_import_not_available),
				name);
		showErrorDialog(msg);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Matches the fade used in onCreate, so only intent-launched imports fade out.
		if (getIntent().getData() != null) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	private void showErrorDialog(String msg)
	{
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(EnvironmentMan.getAppName(this));
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.button_ok, null);
		// Any way of closing the error dialog, OK or back, ends the activity.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				finish();
			}
		});
		builder.show();
	}

	private void showImportDialog()
	{
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(EnvironmentMan.getAppName(this));
		// Not cancelable, so the only ways out are OK, which imports, or Cancel, which finishes.
		builder.setCancelable(false);
		String msg = String.format(getString(R.string.msg_import_confirm),
				mSrcFile.getRealName(), EmuEngine.getTypeName(mType));
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				importFile();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}

	private void importFile()
	{
		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setCancelable(false);
		mProgressDlg.setMessage(getString(R.string.msg_import_importing));

		final Handler handler = new Handler(Looper.getMainLooper());
		// Directory creation and copying run off the main thread; the list update, toast and
		// finish are posted back to the main looper because they touch UI and activity state.
		final Runnable runnable = new Runnable() {
			public void run() {
				FileNameMan.makeDirs(ImportActivity.this);
				FileEx.copyFile(mSrcFile, mDstFile);
				mProgressDlg.dismiss();
				handler.post(new Runnable() {
					public void run() {
						RomListPreferences.addFile(ImportActivity.this, mType, mDstFile);
						Toast.makeText(ImportActivity.this, R.string.msg_import_completed, Toast.LENGTH_LONG).show();
						RomListActivity.setReloadView(ImportActivity.this, true);
						mProgressDlg.dismiss();
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();

		mProgressDlg.show();
	}

	private boolean checkStoragePermission()
	{
		// Only legacy external storage mode needs the write permission; otherwise access goes
		// through the directory grant checked in onTaskFinished.
		if (!DirGrantMan.isExternalStorageLegacy()) {
			return true;
		}
		int perm = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return (perm == PackageManager.PERMISSION_GRANTED);
	}
}

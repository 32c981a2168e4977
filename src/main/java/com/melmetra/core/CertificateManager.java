/*
 * Lets the user remove the active certificate or install a keystore certificate in one of two
 * ways. One way is picking a .bks file found by a background scan of external storage and entering
 * its password. The other is entering a security code, which a server answers with an encrypted
 * certificate code and password, after which the certificate is downloaded. Both ways end the same
 * way: the password is checked against the file, and the certificate's common name, internal path,
 * name and password are saved to the certificate preferences and the common name is shown. The two
 * network tasks run in sequence and share one progress dialog; each returns either a String or a
 * negative Integer error code.
 */
package com.melmetra.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetra.oatievents.R;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class CertificateManager {

	private static final String TAG = CertificateManager.class.getSimpleName();

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private TextView mCertificateTextView;
	private ListView mDirectoriesListView;
	private TextView mPathTextView;
	/**
	 * Parallel lists filled by the scan: item holds the file names shown in the list and path the
	 * full paths at the same index, so a tapped position maps straight to its file.
	 */
	private List<String> item, path;
	private AlertDialog mCertFileExplorerDialog;
	private String root;

	/**
	 * Kept as a field so DownloadCertificateTask can dismiss it once a downloaded certificate's
	 * password checks out.
	 */
	AlertDialog securityCodeDialog;

	protected static final CharSequence security_code_required = "Security code required";
	private final static String[] array_certificate_options = {
			"Install from SD-card", "Download using security code" };
	private final static CharSequence certificate_installation = "Certificate Installation";
	private final static String[] array_certificate_options_with_remove = {
			"Remove active certificate", "Install from SD-card",
			"Download using security code" };
	private final static CharSequence auto_search = "Auto-search";

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this manager; the scan thread posts what == 1 once per .bks file found, and the adapter
	 * refresh happens here instead of on the scan thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1)
				((ArrayAdapter) mDirectoriesListView.getAdapter())
						.notifyDataSetChanged();
		};
	};
	/**
	 * Negative codes returned boxed from both tasks' doInBackground; onPostExecute tells them
	 * apart from a successful String result with instanceof.
	 */
	private static final int OTHER_ERROR = -2;
	private static final int LOW_INTERNET_CONNECTION = -1;
	private static final int INVALID_SECURITY_CODE = -3;
	private static final int INVALID_URL = -4;

	public CertificateManager(Context context,
			TextView certificateTextView,
			TextView certificateNetworkTextView) {
		this.mContext = context;
		this.mCertificateTextView = certificateTextView;
	}

	/**
	 * Entry point that routes to the file explorer or the security code dialog; CANCEL only
	 * dismisses.
	 */
	public void showCertificateDialog(final boolean isShowingRemoveCertificate,
			final AlertDialogUpdateListener listener) {

		final AlertDialog certificateDialog = new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(certificate_installation)
				.setItems(
						isShowingRemoveCertificate ? array_certificate_options_with_remove
								: array_certificate_options,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// With the remove entry first, every index shifts by one: 0 clears
								// the installation and the shown common name, 1 opens the file
								// explorer, 2 the security code dialog. Without it, 0 and 1 map to
								// explorer and security code.
								if (isShowingRemoveCertificate)

									switch (which) {
									case 0:
										FrameworkUtil
												.clearCertificateInstallation(mContext);
										mCertificateTextView.setText("");

										break;

									case 1:
										showCertFileExplorerDialog(listener);
										break;

									case 2:
										showSecurityCodeDialog(listener);
										break;
									}
								else {

									switch (which) {
									case 0:
										showCertFileExplorerDialog(listener);
										break;
									case 1:
										showSecurityCodeDialog(listener);
										break;
									}
								}

							}
						})
				.setNeutralButton(
						"CANCEL",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).create();
		certificateDialog.show();

	}

	/**
	 * Views are looked up after show(); the dialog closes only when DownloadCertificateTask
	 * accepts the downloaded certificate's password.
	 */
	public void showSecurityCodeDialog(final AlertDialogUpdateListener listener) {

		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_dialog_cert_sec, null);

		securityCodeDialog = new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_info).setView(view)
				.create();

		securityCodeDialog.show();

		final EditText securityCodeEditText = (EditText) view
				.findViewById(R.id.et_security_code);

		securityCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				// Only an action id equal to R.id.security_code or IME_NULL submits; any other
				// action returns false so default handling goes on. An empty code just marks the
				// field, otherwise the details task starts and later chains into the download.
				if (actionId == R.id.security_code
						|| actionId == EditorInfo.IME_NULL) {

					String securityCode = securityCodeEditText.getText()
							.toString();
					if (TextUtils.isEmpty(securityCode)) {
						securityCodeEditText.setError(security_code_required);
					} else {
						// fetches certificate code and password for the
						// security code, then downloads the certificate
						new GetCertificateDetailsTask(securityCode,
								securityCodeEditText).execute((Void) null);

					}
					return true;
				}

				return false;
			}
		});

		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		// Same checks and task chain as the editor action, so both ways of submitting behave
		// alike.
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String securityCode = securityCodeEditText.getText().toString();
				if (TextUtils.isEmpty(securityCode)) {
					securityCodeEditText.setError(security_code_required);
				} else {
					// fetches certificate code and password for the
					// security code, then downloads the certificate
					new GetCertificateDetailsTask(securityCode,
							securityCodeEditText).execute((Void) null);

				}

			}
		});

		final TextView clearSecurityCodeTextView = (TextView) view
				.findViewById(R.id.tv_clear_security_code);
		// EditText Security code changed listener
		securityCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear control whenever characters are inserted; deleting text does not
				// hide it, only tapping the control does.
				if (count > 0)
					clearSecurityCodeTextView.setVisibility(View.VISIBLE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearSecurityCodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				securityCodeEditText.setText("");
				clearSecurityCodeTextView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * The lists and views are rebuilt on each call. The adapter wraps item directly, so names
	 * appended by the scan appear after each notifyDataSetChanged.
	 */
	private void showCertFileExplorerDialog(final AlertDialogUpdateListener listener) {
		item = new ArrayList<String>();
		path = new ArrayList<String>();
		root = Environment.getExternalStorageDirectory().getPath();
		mPathTextView = new TextView(mContext);
		mPathTextView.setText(auto_search + ": " + root);
		mDirectoriesListView = new ListView(mContext);
		mDirectoriesListView.setAdapter(new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, item));
		mDirectoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The explorer closes before the password dialog opens, so a second pick needs a
				// new scan.
				mCertFileExplorerDialog.dismiss();
				showPasswordDialog(new File(path.get(position)), listener);
			}
		});
		mCertFileExplorerDialog = new AlertDialog.Builder(mContext)
				.setCustomTitle(mPathTextView).setView(mDirectoriesListView).create();
		mCertFileExplorerDialog.show();
		// The recursive scan runs off the UI thread from the external storage root, so the list
		// fills in while the dialog is already showing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				fillBKSFileArr(new File(root));
			}
		}).start();
	}

	/**
	 * The dialog has no builder buttons; only the layout's OK submits, and it stays open until the
	 * check passes.
	 */
	private void showPasswordDialog(final File file,
			final AlertDialogUpdateListener listener) {

		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_certificate_password, null);

		final EditText passwordEditText = (EditText) view
				.findViewById(R.id.et_password);

		final AlertDialog passwordDialog = new AlertDialog.Builder(mContext).setIcon(
				android.R.drawable.ic_dialog_info).setTitle(
				"Enter password for [" + file.getName() + "] certificate file")
				.setView(view).create();

		passwordDialog.show();

		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				// Returning false leaves editor actions to default handling, so the keyboard never
				// submits the password.
				return false;
			}
		});
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				boolean isValid = isValidPasswordAndSavedToPreferences(passwordEditText,
						file);
				// On failure the dialog stays open with any error set on the field; on success the
				// listener receives the dialog and 200.
				if (isValid) {
					passwordDialog.dismiss();
					listener.onDialogAction(passwordDialog, 200);
				}
			}
		});

	}

	/**
	 * Returns true only when the password is non-empty, FrameworkUtil.isValidPassword accepts it
	 * for the file, and a common name can be read; only then are the four preferences written.
	 */
	private boolean isValidPasswordAndSavedToPreferences(EditText passwordEditText,
			File file) {
		String passwordString = passwordEditText.getText().toString();
		if (!TextUtils.isEmpty(passwordString)) {

			if (FrameworkUtil.isValidPassword(file, passwordString)) {

				// The path saved below is filesDir joined with the file's name, not the external
				// path: /sdcard/certs/a.bks is recorded as filesDir/a.bks.
				FrameworkUtil.checkAndCopyFileToInternalMemory(mContext, file);

				Log.e(TAG, "certificate copied successfully : " + file.getName());

				String commonName = FrameworkUtil.getCommonName(file);

				// With no common name nothing is saved and false returns without an error on the
				// field, so the password dialog stays open.
				if (commonName != null) {

					FrameworkUtil.savePreferenceStringValue(mContext,
							FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
							FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_COMMON_NAME, commonName);
					FrameworkUtil.savePreferenceStringValue(mContext,
							FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
							FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PATH, new File(mContext.getFilesDir(), file.getName()).getPath());
					FrameworkUtil.savePreferenceStringValue(mContext,
							FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
							FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_NAME, file.getName());
					FrameworkUtil.savePreferenceStringValue(mContext,
							FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
							FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PASSWORD, passwordString);
					mCertificateTextView.setText(commonName);

					return true;

				} else
					return false;

			} else {
				passwordEditText.setError("Invalid Password!");
				return false;
			}

		} else {
			passwordEditText.setError("Password is Required");
			return false;
		}
	}

	/**
	 * Depth-first walk: a directory's entries are handled in listFiles order, adding .bks files
	 * and recursing into subdirectories as they come. A null listFiles result, as for an
	 * unreadable directory, is skipped. The suffix match is case-sensitive, so a.BKS is not
	 * listed.
	 */
	private void fillBKSFileArr(File f) {
		if (null == f)
			return;
		if (f.isFile() && f.getName().endsWith(".bks")) {
			item.add(f.getName());
			path.add(f.getPath());
			mHandler.sendEmptyMessage(1);
		} else if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null)
				for (int i = 0; i < files.length; i++) {

					if (files[i].isFile() && files[i].getName().endsWith(".bks")) {
						item.add(files[i].getName());
						path.add(files[i].getPath());
						mHandler.sendEmptyMessage(1);
					} else if (files[i].isDirectory())
						fillBKSFileArr(files[i]);
				}

		}
	}

	/**
	 * Lazily builds one progress dialog shared by both tasks. A null message keeps the last one
	 * set, starting from "Please wait...". A dialog already showing is left alone, so the download
	 * task's call right after the details task does not show it twice.
	 */
	private void showProgressDialog(String message) {

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);

			mProgressDialog.setMessage("Please wait...");
		}

		if (message != null)
			mProgressDialog.setMessage(message);

		if (mProgressDialog != null && !mProgressDialog.isShowing()) {

			if (mProgressDialog.getWindow() != null)
				mProgressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();

		}
	}

	/**
	 * Keeps only the last path segment of a server-supplied name: " dir/my.bks" trims to
	 * "dir/my.bks" and yields "my.bks", while an empty result, "." or ".." yields the fallback.
	 */
	private static String baseFileName(String name, String fallback) {
		String baseName = new File(name.trim()).getName();
		if (baseName.length() == 0 || ".".equals(baseName)
				|| "..".equals(baseName))
			return fallback;
		return baseName;
	}

	/**
	 * Second step of the security code path: downloads the certificate for a code into internal
	 * storage and checks the password the server supplied against it.
	 */
	public class DownloadCertificateTask extends AsyncTask<Void, Void, Object> {

		private String mCertificateCode;
		private String mCertificatePassword;

		public DownloadCertificateTask(String certificateCode,
				String certificatePassword) {

			this.mCertificateCode = certificateCode;
			this.mCertificatePassword = certificatePassword;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(null);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... voids) {

			try {
				Log.e(TAG, "downloading certificate : " + mCertificateCode);
				String URLString = "https://certs.example/cares/webMobile/mobileCertAPI.wml?certificateCode="
						+ mCertificateCode + "&mobileType=0";

				URL url = new URL(URLString);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();

				String contentDisposition = conn
						.getHeaderField("Content-Disposition");
				// Default name when the header is absent or lacks "fileName="; otherwise the text
				// after that marker goes through baseFileName, so "attachment;
				// fileName=certs/a.bks" is stored as "a.bks".
				String fileName = "cert.bks";
				if (contentDisposition != null) {
					int index = contentDisposition.indexOf("fileName=");
					if (index != -1)
						fileName = baseFileName(contentDisposition.substring(index
								+ "fileName=".length()), fileName);
				}
				// getContentLength is -1 when the server sends no length; the value is passed to
				// the writer unchanged.
				int contentLength = conn.getContentLength();

				InputStream inputStream = conn.getInputStream();

				boolean isCertificateDownloadSuccessful = FrameworkUtil
						.writeFileToInternalStorage(mContext, inputStream,
								contentLength, fileName);
				conn.disconnect();
				if (isCertificateDownloadSuccessful)
					return fileName;
				else
					return OTHER_ERROR;

			} catch (SocketTimeoutException e) {
				// Timeouts map to LOW_INTERNET_CONNECTION, unresolved hosts to INVALID_URL, and
				// any other Throwable to OTHER_ERROR.
				e.printStackTrace();
				return LOW_INTERNET_CONNECTION;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return INVALID_URL;
			} catch (Throwable t) {
				t.printStackTrace();
				return OTHER_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Object objectResult) {

			// Dismissed first so the progress dialog closes whatever the result, ending the chain
			// started by the details task.
			dismissProgressDialog();

			// Result-->
			// (fileName)<=============or==================(errorCode)
			if (objectResult instanceof String && objectResult != null) {
				String fileName = (String) objectResult;
				File file = new File(mContext.getFilesDir(), fileName);
				// Checked against the internal copy; a wrong password saves nothing and leaves the
				// security code dialog open with no message.
				boolean isValidPassword = FrameworkUtil.isValidPassword(file,
						mCertificatePassword);

				if (isValidPassword) {

					Log.e(TAG, "certificate copied successfully : " + fileName);

					String commonName = FrameworkUtil.getCommonName(file);

					if (commonName != null) {

						FrameworkUtil.savePreferenceStringValue(mContext,
								FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
								FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_COMMON_NAME,
								commonName);
						FrameworkUtil.savePreferenceStringValue(mContext,
								FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
								FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PATH,
								file.getPath());
						FrameworkUtil.savePreferenceStringValue(mContext,
								FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
								FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_NAME,
								file.getName());
						FrameworkUtil.savePreferenceStringValue(mContext,
								FrameworkConstants.PREFERENCES_FILE_CERTIFICATE,
								FrameworkConstants.PREFERENCES_KEY_CERTIFICATE_PASSWORD,
								mCertificatePassword);

						mCertificateTextView.setText(commonName);
					}
					// The security code dialog closes once the password matches, even if no common
					// name could be read.
					if (securityCodeDialog != null
							&& securityCodeDialog.isShowing()) {
						securityCodeDialog.dismiss();
					}
				}

			} else {
				// Every non-String result is one of the codes above; download failures are only
				// logged.
				int errorCode = (Integer) objectResult;
				switch (errorCode) {
				case LOW_INTERNET_CONNECTION:
					Log.e(TAG, "low internet connection");
					break;

				case OTHER_ERROR:
					Log.e(TAG, "other error");
					break;

				case INVALID_URL:
					Log.e(TAG, "invalid url");
					break;
				default:
					break;
				}
			}
		}

		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * First step of the security code path: asks the server for an encrypted certificate code and
	 * password, decrypts them, and starts the download.
	 */
	public class GetCertificateDetailsTask extends
			AsyncTask<Void, Void, Object> {

		private String mSecurityCode;
		private EditText mSecurityCodeEditText;

		public GetCertificateDetailsTask(String securityCode,
				EditText secureCodeEditText) {
			this.mSecurityCode = securityCode;
			this.mSecurityCodeEditText = secureCodeEditText;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(null);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... voids) {
			String receivedText = null;
			InputStream inputStream = null;
			try {
				Log.e(TAG, "calling network for certificate details");
				// The code is URL-encoded as UTF-8 so spaces or & typed by the user stay inside
				// the query parameter.
				String URLString = "https://certs.example/cares/webMobile/mobileCertAPI.wml?securityCode="
						+ URLEncoder.encode(mSecurityCode, "UTF-8")
						+ "&mobileType=0";
				URL url = new URL(URLString);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				// A connection not made within 30000 ms raises SocketTimeoutException, reported as
				// LOW_INTERNET_CONNECTION.
				conn.setConnectTimeout(30000);
				conn.connect();
				inputStream = conn.getInputStream();

				// Reads the whole body in 2048-char chunks until read returns -1; the reader uses
				// the platform default charset.
				char[] buffer = new char[2048];
				Reader r = new InputStreamReader(inputStream);
				StringBuilder s = new StringBuilder();

				while (true) {
					int n = r.read(buffer);
					if (n < 0) {
						break;
					}
					s.append(buffer, 0, n);

				}
				r.close();
				inputStream.close();

				receivedText = new String(s.toString());

				// A blank or whitespace-only body is reported as INVALID_SECURITY_CODE.
				if (receivedText == null || receivedText.trim().length() <= 0) {

					inputStream.close();
					return INVALID_SECURITY_CODE;
				}

				return receivedText.trim();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return LOW_INTERNET_CONNECTION;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return INVALID_URL;
			} catch (Throwable t) {
				t.printStackTrace();
				return OTHER_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Object objResult) {

			// Result-->
			// (certificateCode+password)<=============or==================(errorCode)
			if (objResult instanceof String && objResult != null) {
				String encryptedText = (String) objResult;

				Log.e(TAG, "encryptedText received");

				String decryptedText = FrameworkUtil
						.decryptText(encryptedText);

				Log.e(TAG, "decryptedText : "
						+ (decryptedText != null ? "ok" : "null"));

				// On success the progress dialog is left showing for the download task to take
				// over. For example, a decrypted "ABCDEFGHIJKLsecret" gives code "ABCDEFGHIJKL"
				// and password "secret".
				if (decryptedText != null) {
					// first 12 characters are the certificate code, the rest
					// is the password
					String password = decryptedText.substring(12);
					String certificateCode = decryptedText.substring(0, 12);

					// Execute task to download certificate
					new DownloadCertificateTask(certificateCode, password)
							.execute((Void) null);
				} else {
					dismissProgressDialog();
					mSecurityCodeEditText.setError("Invalid security code");
				}

			} else {
				// Every failure closes the progress dialog here; only INVALID_SECURITY_CODE is
				// shown to the user, as an error on the field.
				dismissProgressDialog();
				int errorCode = (Integer) objResult;
				switch (errorCode) {
				case LOW_INTERNET_CONNECTION:
					// show error for low speed internet connection
					Log.e(TAG, "low internet connection");
					break;

				case INVALID_SECURITY_CODE:
					// show error for invalid security code
					Log.e(TAG, "invalid security code");
					mSecurityCodeEditText.setError("Invalid security code");
					break;

				case INVALID_URL:
					Log.e(TAG, "invalid url");
					break;
				case OTHER_ERROR:
					// show error for other error
					Log.e(TAG, "other error");
					break;

				}

			}

		}

		@Override
		protected void onCancelled() {

		}

	}

}

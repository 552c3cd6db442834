/*
 * Drives sign-in from a settings preference: a click either opens a login/register dialog or, when
 * the stored logged-in flag is already set, logs out. Submitting the dialog starts a worker thread
 * that posts the form fields to the server. Every outcome comes back as a message to one handler,
 * which closes the progress dialog and shows a toast. A successful login parses the user ID, hash
 * and email into the static fields, stores them, runs a sync and finally asks the Settings screen
 * to refresh. The static fields are shared by the whole process and are reloaded from preferences
 * by init.
 */
package com.galdalix.vehiclebuddy.managers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Settings;
import com.galdalix.vehiclebuddy.utilities.Dialogs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginManager {
	//Shared Preference Keys
	public static String LOGGEDIN_PREF = "prefLloggedIn";
	public static String USER_ID_PREF = "prefUserID";
	public static String USER_EMAIL_PREF = "prefUserEmail";
	public static String USER_HASH_PREF = "prefUserHash";

	//Success Codes
	public static final int SUCCESS = 0;

	//Errors
	public static final int UNKNOWN_ERROR = 7;

	/**
	 * Process-wide copies of the signed-in user. init fills them from preferences and a successful
	 * login overwrites them, while logout clears only the stored preferences and leaves these
	 * fields as they are.
	 */
	public static int userID = 0;
	public static String userHash = "0";
	public static String userEmail = "";

	/**
	 * Shared by submit, the handler and the sync in login. It is created on each submit and closed
	 * by the handler for every result.
	 */
	private ProgressDialog pd = null;

	private Context context;

	public LoginManager (Context ctx)
	{
		context = ctx;
	}

	/**
	 * After this, the listeners and the handler read a null context, so call it only once the
	 * dialog can no longer be used.
	 */
	public void clean ()
	{
		context = null;
	}

	/**
	 * The current static values serve as defaults, so keys that were never stored leave the fields
	 * unchanged. After logout the stored ID is 0 and the hash is empty, and init then loads those
	 * values.
	 */
	public static void init (Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		userID = prefs.getInt(USER_ID_PREF, userID);
		userHash = prefs.getString(USER_HASH_PREF, userHash);
		userEmail = prefs.getString(USER_EMAIL_PREF, userEmail);
	}

	private Dialog diaLogin;

	//Registering Fields
	private EditText etEmail;
	private EditText etName;
	private EditText etPass;
	private EditText etPass2;
	private RadioGroup radLogReg;
	private TextView tvName;
	private TextView tvPass2;

	private boolean register = false;


	/**
	 * The login state comes from the stored flag, not from the static fields.
	 */
	public Preference.OnPreferenceClickListener loginListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// The dialog starts in login mode, with the name and confirm-password fields hidden
			// until the register radio button is checked.
			if (!prefs.getBoolean(LOGGEDIN_PREF, false)) {
				diaLogin = new Dialog(context);
				diaLogin.setContentView(R.layout.dia_register);
				diaLogin.setTitle(R.string.title_login);

				radLogReg = (RadioGroup) diaLogin.findViewById(R.id.rgLogReg);

				etEmail = (EditText) diaLogin.findViewById(R.id.etEmail);
				etName = (EditText) diaLogin.findViewById(R.id.etName);
				etPass = (EditText) diaLogin.findViewById(R.id.etPass);
				etPass2 = (EditText) diaLogin.findViewById(R.id.etPass2);

				tvName = (TextView) diaLogin.findViewById(R.id.tvName);
				tvPass2 = (TextView) diaLogin.findViewById(R.id.tvPass2);

				Button cancelbtn = (Button) diaLogin.findViewById(R.id.btnCancel);
				Button submitbtn = (Button) diaLogin.findViewById(R.id.btnSubmit);

				register = false;
				submitbtn.setText(R.string.btn_login);
				etName.setVisibility(View.GONE);
				tvName.setVisibility(View.GONE);
				etPass2.setVisibility(View.GONE);
				tvPass2.setVisibility(View.GONE);	


				radLogReg.setOnCheckedChangeListener(regLoginListener);

				cancelbtn.setOnClickListener(cancelBtnListener);
				submitbtn.setOnClickListener(submitBtnListener);

				diaLogin.show();

			} else {
				LoginManager.logout(context, true);
			}


			// Returning false tells the preference framework the click was not consumed, so its
			// default handling still runs.
			return false;
		}
	};

	/**
	 * It finds the submit button again each time because that button is only a local in
	 * loginListener. The register flag set here decides which branch the worker thread takes.
	 */
	private RadioGroup.OnCheckedChangeListener regLoginListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			Button submitbtn = (Button) diaLogin.findViewById(R.id.btnSubmit);

			if (checkedId == R.id.rbRegister) {
				register = true;
				submitbtn.setText(R.string.title_register);
			} else {
				register = false;
				submitbtn.setText(R.string.title_login);
			}

			etName.setVisibility(register ? View.VISIBLE:View.GONE);
			tvName.setVisibility(register ? View.VISIBLE:View.GONE);
			etPass2.setVisibility(register ? View.VISIBLE:View.GONE);
			tvPass2.setVisibility(register ? View.VISIBLE:View.GONE);

		}
	};

	private View.OnClickListener submitBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The form is read here, before the worker starts, so the thread only sees final
			// copies of the values.
			pd = Dialogs.createProgressDialog(context, pd, R.string.title_syncing_cloud, R.string.msg_communicating_cloud, 0, ProgressDialog.STYLE_SPINNER, false);

			final String name = etName.getText().toString();
			final String pass = etPass.getText().toString();
			final String pass2 = etPass2.getText().toString();
			final String email = etEmail.getText().toString();

			Thread loginThread = new Thread ()
			{
				@Override
				public void run() {

					if (NetworkManager.checkInternetConnection(context)) {

						if (register)
						{
							// An empty field is checked before a password mismatch, so a form with
							// both problems reports only the missing fields.
							if (name.equals("") || email.equals("") || pass.equals("") || pass2.equals(""))
							{
								handler.sendEmptyMessage(R.string.error_missing_fields);
							}
							else if (!pass.equals(pass2))
							{
								handler.sendEmptyMessage(R.string.error_password);
							}
							else
							{
								// Any non-null reply to a register request, success or failure, is
								// shown word for word through UNKNOWN_ERROR. Registration never
								// logs the user in.
								String phpResponse = NetworkManager.getResponse("POST", "http://app.vehicle-sync.example/vehiclebuddy/", "register.php", "name=" + encode(name) + "&email=" + encode(email) + "&pass=" + encode(pass));

								if (phpResponse != null)
								{
									Message msg = new Message ();
									msg.what = UNKNOWN_ERROR;
									msg.obj = phpResponse;
									handler.sendMessage(msg);
								}
								else
								{
									handler.sendEmptyMessage(R.string.error_unknown);
								}
							}
						}
						else
						{
							String phpResponse = NetworkManager.getResponse("POST", "http://app.vehicle-sync.example/vehiclebuddy/", "login.php", "email=" + encode(email) + "&pass=" + encode(pass));

							if (phpResponse != null && phpResponse.contains("successful"))
							{
								int mid = phpResponse.indexOf(":");
								int mid2 = phpResponse.indexOf(":", mid + 1);
								int end = phpResponse.indexOf(":", mid2 + 1);

								userID = Integer.parseInt(phpResponse.substring(0, mid));
								userHash = phpResponse.substring(mid + 1, mid2);
								userEmail = phpResponse.substring(mid2 + 1, end);

								// The success message is queued before login runs, so the handler
								// closes the login dialog while the sync is still working on this
								// thread.
								handler.sendEmptyMessage(R.string.msg_login_success);

								login ();
							}
							else
							{
								handler.sendEmptyMessage(R.string.msg_login_unsuccess);
							}
						}
					}
				}

			};
			loginThread.start();
		}
	};

	//Form values go URL-encoded, so '&', '+' or '=' in them reach the server as typed
	private static String encode (String value)
	{
		// UTF-8 is a charset every Java platform must support, so the fallback to the raw value is
		// not expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * this LoginManager, and the worker thread only posts to it. Message codes are string resource
	 * IDs plus SUCCESS and UNKNOWN_ERROR.
	 */
	private Handler handler = new Handler ()
	{
		@Override
		public void handleMessage(Message msg) {
			// Every result first closes the progress dialog. The login-success branch then shows
			// it again, so it stays up while the sync runs.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			if (msg.what == R.string.error_missing_fields)
			{
				Toast.makeText(context, R.string.error_missing_fields, Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == R.string.error_password)
			{
				Toast.makeText(context, R.string.error_password, Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == R.string.error_unknown)
			{
				Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_LONG).show();
			}
			else if (msg.what == R.string.msg_login_success)
			{
				Toast.makeText(context, R.string.msg_login_success, Toast.LENGTH_SHORT).show();
				diaLogin.dismiss();
				pd.show();
			}
			else if (msg.what == R.string.msg_login_unsuccess)
			{
				Toast.makeText(context, R.string.msg_login_unsuccess, Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == UNKNOWN_ERROR)
			{
				// obj carries the raw server reply from the register branch.
				String phpResponse = (String) msg.obj;
				Toast.makeText(context, phpResponse, Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == SUCCESS)
			{
				((Settings) context).update();
			}
		}
	};

	/**
	 * Called on the worker thread after a successful login. It stores the fields parsed from the
	 * reply, then runs the sync with the shared progress dialog, and only after that posts SUCCESS
	 * so the Settings screen refreshes. The context must be a Settings instance for that final
	 * cast.
	 */
	public void login ()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		prefs.edit().putBoolean(LOGGEDIN_PREF, true).commit();
		prefs.edit().putInt(USER_ID_PREF, userID).commit();
		prefs.edit().putString(USER_HASH_PREF, userHash).commit();
		prefs.edit().putString(USER_EMAIL_PREF, userEmail).commit();

		SyncManager.syncWithServer(context, pd);

		handler.sendEmptyMessage(SUCCESS);
	}

	/**
	 * Clears the stored login data. When update is set and the context is non-null, the context
	 * must be a Settings, which is refreshed directly on the calling thread.
	 */
	public static void logout (Context context, boolean update)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		prefs.edit().putBoolean(LOGGEDIN_PREF, false).commit();
		prefs.edit().putInt(USER_ID_PREF, 0).commit();
		prefs.edit().putString(USER_HASH_PREF, "").commit();
		prefs.edit().putString(USER_EMAIL_PREF, "").commit();

		if (update && context != null)
			((Settings) context).update();
	}

	/**
	 * This only closes the dialog; no handler message is sent.
	 */
	private View.OnClickListener cancelBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			diaLogin.dismiss();
		}
	};

}

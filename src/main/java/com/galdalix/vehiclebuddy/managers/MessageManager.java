/*
 * Fetches messages from the server and shows the ones meant for this install in a scrollable
 * dialog with a Close button. getMessages does its network and parsing work on a new thread and
 * hands the finished view to a handler for display. getMessagesOld does similar work synchronously
 * with an XML reply, adds an update notice and throttles itself by timestamps. Both keep their
 * progress in the default shared preferences: the last message ID, the times of the last checks in
 * seconds, and LoginManager's stored user ID. The static dialog is shared so that the Close button
 * built in getMessages can dismiss it.
 */
package com.galdalix.vehiclebuddy.managers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdalix.base.BaseActivity;
import com.galdalix.vehiclebuddy.Main;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.handlers.HandlerMessage;
import com.galdalix.vehiclebuddy.parsers.ParsedMessageData;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class MessageManager {

	public static String VERSION_PREF = "versionPref";
	public static String LAST_MSG_PREF = "prefLastmsg";
	public static String LAST_CHECK_PREF = "prefLastcheck";
	public static String LAST_CHECKUP_PREF = "prefLastcheckup";
	public static String LAST_VERSION_PREF = "prefLastVersion";

	/**
	 * Set only by the handler in getMessages and dismissed by that dialog's Close button.
	 */
	static Dialog dialogMsg = null;

	/**
	 * Returns at once. With no connection, nothing is started.
	 */
	public static void getMessages (final Context context)
	{
		if (NetworkManager.checkInternetConnection(context)) {

			Thread msgThread = new Thread ()
			{

				// Initialised as a field of the anonymous thread, so it is built when the thread
				// object is created on the caller's thread and binds to that thread's looper.
				// msg.obj must be the View to show.
				private Handler handler = new Handler () {

					@Override
					public void handleMessage(Message msg) {
						Log.d("MessageManager", "test");
						//the dialog is made here, on the caller's thread: a Dialog needs a looper
						dialogMsg = new Dialog(new ContextThemeWrapper (context, BaseActivity.getTheme(context)));

						dialogMsg.setTitle("Messages From Developer");
						dialogMsg.setContentView((View) msg.obj);
						dialogMsg.show();
					}

				};

				@Override
				public void run() {

					// The installed versionCode is stored globally. If the package is not found,
					// the previous value stays.
					PackageManager pm = context.getPackageManager();
					try {
						PackageInfo pi = pm.getPackageInfo(Variables.PKG_NAME, 0);
						Variables.CUR_VERSION = pi.versionCode;
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

					// Defaults to 0 when no user is stored, so a message with subtarget 0 would
					// match it.
					int userID = prefs.getInt(LoginManager.USER_ID_PREF, 0);

					int lastMsg = prefs.getInt(LAST_MSG_PREF, 0);

					// Seconds since the epoch, the same unit in which the last-check times are
					// stored.
					long currentTime = System.currentTimeMillis() / 1000;

					String msgResponse = NetworkManager.getResponse("GET", "http://app.vehicle-sync.example/vehiclebuddy/", "msg.php", "last=" + lastMsg);

					if (msgResponse != null && !msgResponse.equals(""))
					{
						try
						{
							// split takes a regex, but these characters are literal in it.
							// Trailing empty pieces are dropped, so a reply made only of
							// separators gives zero pieces and skips the check-time update.
							String[] msgs = msgResponse.split("%_%");

							if (msgs.length > 0)
							{
								PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_CHECK_PREF, currentTime).commit(); 

								LinearLayout layout = new LinearLayout (context);
								ScrollView sv = new ScrollView(context);
								sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
								layout.setBackgroundResource(BaseActivity.isThemeLight(context)? R.drawable.bg_grad_light : R.drawable.bg_grad);
								layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
								layout.setOrientation(LinearLayout.VERTICAL);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins(15, 0, 0, 15);
								lp2.setMargins(7, 0, 0, 15);

								String txtField = "";
								int actualMsgCount = 0;
								for (int i = 0; i< msgs.length; i++)
								{
									// Empty pieces can still appear before or between separators,
									// so they are skipped.
									if (msgs[i].length() > 0)
									{
										/*
										 * JSON ID:
										 *  id    - integer - message id
										 *  msg   - string  - the message
										 *  target- integer - the target release. -1 for all
										 *  subtarget - integer - Message is specifically for this ID, only displays on user with specific ID
										 */

										JSONObject jsonObj = new JSONObject (msgs[i]);

										int target = jsonObj.getInt("target");

										// A missing subtarget counts as -1, meaning the message is
										// not tied to one user.
										int subtarget = jsonObj.has("subtarget")? jsonObj.getInt("subtarget"):-1;

										// A personal message is shown only to its user and never
										// falls back to the target test. Subtarget 5 with user 5
										// is shown; with user 3 it is skipped even if target is
										// -1.
										if (subtarget > -1)
										{
											if (subtarget == userID)
											{
												actualMsgCount++;
												// Only a personal message that is the first one
												// counted gets a leading blank line. If a general
												// message came first, no extra line is added.
												if (actualMsgCount == 1)
													txtField = txtField + "\n";

												txtField = txtField + " - " + jsonObj.getString("msg") + "\n\n";
											}
										}
										else if (target == -1 || target == Main.getProductVersion() || (target == 1 && Main.getProductVersion() == 2))
										{
											// Reached when target is -1, equals the product
											// version, or is 1 while the product version is 2.
											actualMsgCount++;
											txtField = txtField + " - " + jsonObj.getString("msg") + "\n\n";
										}

										// Every parsed message records its ID, shown or not, so
										// after the loop the stored value is the ID of the last
										// piece in the reply, not the largest. A JSON error
										// partway through keeps the IDs already saved and skips
										// the remaining pieces.
										PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LAST_MSG_PREF, jsonObj.getInt("id")).commit();

									}

								}

								// When nothing was counted, no dialog is posted, although the
								// check time and last ID are already saved.
								if (actualMsgCount > 0)
								{
									TextView tv = new TextView(context);
									tv.setText(txtField);
									tv.setLayoutParams(lp);
									layout.addView(tv);

									Button doneButton = new Button (context);
									doneButton.setText("Close");
									doneButton.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
									doneButton.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialogMsg.dismiss();
												}
											}
											);
									layout.addView(doneButton);

									sv.addView(layout);

									// The finished ScrollView travels as obj, and the handler
									// builds and shows the dialog.
									handler.sendMessage(handler.obtainMessage(0, sv));
								}

							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

				}
			};
			msgThread.start();
		}
	}

	/**
	 * Runs entirely on the calling thread, including the network request and XML parsing.
	 */
	public static void getMessagesOld (final Context context)
	{
		if (NetworkManager.checkInternetConnection(context)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(Variables.PKG_NAME, 0);
				Variables.CUR_VERSION = pi.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			int lastMsg = prefs.getInt(LAST_MSG_PREF, 0);
			// -1 when no user ID is stored, unlike getMessages, which defaults to 0.
			Variables.APP_ID = prefs.getInt(LoginManager.USER_ID_PREF, -1);
			long lastCheck = prefs.getLong(LAST_CHECK_PREF, 0);
			long lastUpdateCheck = prefs.getLong(LAST_CHECKUP_PREF, 0);
			long currentTime = System.currentTimeMillis() / 1000;
			// The gaps in seconds: six hours between message checks and one day between update
			// notices.
			long waitTime = 21600;
			long waitUpTime = 86400;

			// LAST_CHECK_PREF advances only after a reply parses, so a failed fetch lets the next
			// call try again at once.
			if (currentTime - lastCheck > waitTime) {
				LinearLayout layout = new LinearLayout (context);
				ScrollView sv = new ScrollView(context);
				sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				layout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 0, 0, 15);
				lp2.setMargins(7, 0, 0, 15);

				HandlerMessage msgHandler = new HandlerMessage ();

				// No last ID is sent; filtering against lastMsg happens below.
				String msgResponse = NetworkManager.getResponse("GET", "http://app.vehicle-sync.example/vehiclebuddy/", "msg.php", "");

				if (msgResponse != null)
				{
					try {
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setNamespaceAware(true);
						factory.newSAXParser().parse(new InputSource(new StringReader(msgResponse)), msgHandler);

						ParsedMessageData parsedDataSet = msgHandler.getParsedData();

						// The ID from the reply replaces APP_ID and is written to LoginManager's
						// user ID preference.
						Variables.APP_ID = parsedDataSet.getId();

						int updateVersion = parsedDataSet.getUpdateVer();

						PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_CHECK_PREF, currentTime).commit(); 
						PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LoginManager.USER_ID_PREF, Variables.APP_ID).commit(); 

						String txtField = "";

						// Example: a last update check two days ago (172800 s) exceeds 86400. With
						// installed version 3 and server version 4, the notice is shown and the
						// check time is reset. With version 4 installed, nothing is shown and the
						// time is left alone.
						boolean newUpdate = currentTime - lastUpdateCheck > waitUpTime && Variables.CUR_VERSION < updateVersion;
						if (newUpdate)
						{
							PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_CHECKUP_PREF, currentTime).commit();

							TextView tv = new TextView (context);

							tv.setText("New Update Available");
							tv.setTextColor(Color.WHITE);
							tv.setLayoutParams(lp2);
							layout.addView(tv);

							int num_changes = parsedDataSet.getNumChanges();

							for (int i = 0; i < num_changes; i++)
							{
								txtField = txtField + " - " + parsedDataSet.getChanges(i) + "\n";
							}

							tv = new TextView (context);

							tv.setText(txtField);
							tv.setLayoutParams(lp);
							layout.addView(tv);
							// Cleared so the change list is not repeated in the message text view
							// added at the end.
							txtField = "";
						}

						int numNewMsgs = 0;


						int numMsgs = parsedDataSet.getNumMsgs();
						int saveMsgId = 0;

						if (numMsgs > 0)
						{
							for (int i = 0; i< numMsgs; i++)
							{
								int newMsgTarget = parsedDataSet.getMsgTarget(i);
								int newMsg = parsedDataSet.getMsgId(i);

								// A message counts only if its ID is above the stored one and it
								// targets everyone or this APP_ID. saveMsgId keeps the largest
								// such ID, so a reply in any order still stores the maximum.
								if (newMsg > lastMsg && (newMsgTarget == -1 || newMsgTarget == Variables.APP_ID))
								{
									numNewMsgs++;
									txtField = txtField + " - " + parsedDataSet.getMsg(i) + "\n\n";
									if (newMsg > saveMsgId)
									{
										saveMsgId = newMsg;
									}
								}
							}


							if (numNewMsgs > 0)
							{

								// This header follows the update section. The message text itself
								// is added below it when the dialog is built.
								TextView msgTV = new TextView (context);
								msgTV.setText("New Messages:");
								msgTV.setTextColor(Color.WHITE);
								msgTV.setLayoutParams(lp2);
								layout.addView(msgTV);

								PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LAST_MSG_PREF, saveMsgId).commit();
							}

						}


						// With an update but no messages, the last text view is empty because
						// txtField was cleared.
						if (newUpdate || numNewMsgs > 0)
						{
							TextView tv = new TextView(context);
							tv.setText(txtField);
							tv.setLayoutParams(lp);
							layout.addView(tv);

							// Local and final so the Close button can dismiss this dialog, unlike
							// the static one used by getMessages.
							final Dialog dialog_msg = new Dialog(context);
							dialog_msg.setTitle("Message System");

							Button doneButton = new Button (context);
							doneButton.setText("Close");
							doneButton.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							doneButton.setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog_msg.dismiss();
										}
									}
									);
							layout.addView(doneButton);

							sv.addView(layout);
							dialog_msg.setContentView(sv);
							dialog_msg.show();
						}
					} 

					catch (SAXException | IOException | ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		}	
	}
}

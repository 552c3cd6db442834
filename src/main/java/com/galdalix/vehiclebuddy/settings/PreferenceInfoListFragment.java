/*
 * Builds the info settings screen from the info preferences XML and links six preferences to
 * actions. These open the Upgrade activity, compose an email to NetworkManager.recipients, view a
 * web page, or show help, changelog or EULA text in the same dialog layout. onCreate finds each
 * preference by key and attaches its listener. Every key must exist in the XML, because each
 * result is used without a null check. The dialog and its button are kept in fields so
 * btnCloseListener can dismiss the dialog shown most recently.
 */
package com.galdalix.vehiclebuddy.settings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.vehiclebuddy.Main;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Upgrade;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.managers.NetworkManager;

public class PreferenceInfoListFragment extends PreferenceListFragment implements
      BaseDynamicFragment {
   private Preference upgradePrefP;
   private Preference contactPrefP;
   private Preference helpPrefP;
   private Preference changePrefP;
   private Preference devPrefP;
   private Preference eulaPrefP;

   /**
    * Replaced on every help, changelog or EULA click, so btnCloseListener always dismisses the
    * latest dialog.
    */
   private Dialog diaInfo;
   private Button btnAction;
   
   public PreferenceInfoListFragment() {
      xmlId = R.xml.info_preferences;
   }

   /**
    * The listener fields are set before the constructor body runs, so they already exist when
    * onCreate attaches them.
    */
   private Preference.OnPreferenceClickListener upgradePrefListener = new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {
         Intent intent = new Intent(getActivity(), Upgrade.class);
         startActivity(intent);
         
         // Returning true marks the click as handled.
         return true;
      }
   };

   private Preference.OnPreferenceClickListener contactPrefListener = new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {
         Utilities.sendEmail(getActivity(), NetworkManager.recipients, "Vehicle Buddy", "");

         return true;
      }
   };
   
   /**
    * Used as the help dialog's action, so in help the button starts an email instead of closing
    * the dialog.
    */
   private View.OnClickListener btnEmailListener = new View.OnClickListener() {
      public void onClick(View v) {
         Utilities.sendEmail(getActivity(), NetworkManager.recipients, "Vehicle Buddy", "");
      }
   };
   
   private Preference.OnPreferenceClickListener helpPrefListener = new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {

         // display the help
         diaInfo = new Dialog(getActivity());
         diaInfo.setContentView(R.layout.dia_help);
         diaInfo.setTitle(R.string.title_about);

         // The help dialog keeps the layout's own button text, unlike the changelog and EULA
         // dialogs, which relabel it as close.
         btnAction = (Button) diaInfo.findViewById(R.id.btnAction);
         btnAction.setOnClickListener(btnEmailListener);

         TextView txtInfo = (TextView) diaInfo.findViewById(R.id.txtInfo);
         txtInfo.setText(R.string.msg_help);

         diaInfo.show();

         return true;
      }
   };
   
   private View.OnClickListener btnCloseListener = new View.OnClickListener() {
      public void onClick(View v) {
         diaInfo.dismiss();
      }
   };
   
   private Preference.OnPreferenceClickListener changePrefListener = new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {

         // display the changelog
         diaInfo = new Dialog(getActivity());
         // Same layout as help; it differs in title, button label, close action and message.
         diaInfo.setContentView(R.layout.dia_help);
         diaInfo.setTitle(R.string.title_change);

         btnAction = (Button) diaInfo.findViewById(R.id.btnAction);
         btnAction.setText(R.string.alert_close);
         btnAction.setOnClickListener(btnCloseListener);

         TextView txtInfo = (TextView) diaInfo.findViewById(R.id.txtInfo);
         txtInfo.setText(R.string.msg_change);

         diaInfo.show();

         return true;
      }
   };

   private Preference.OnPreferenceClickListener devPrefListener = new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {
         // If no installed app handles ACTION_VIEW for this URI, startActivity throws
         // ActivityNotFoundException.
         Uri uri = Uri.parse("http://www.appmaker.example/apps/vehiclebuddy");
         Intent webintent = new Intent(Intent.ACTION_VIEW, uri);
         startActivity(webintent);

         return true;
      }
   };

   private Preference.OnPreferenceClickListener eulaPrefListener = new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {
         // display the EULA
         diaInfo = new Dialog(getActivity());
         // Same pattern as the changelog dialog, with the EULA title and text.
         diaInfo.setContentView(R.layout.dia_help);
         diaInfo.setTitle(R.string.title_eula);

         btnAction = (Button) diaInfo.findViewById(R.id.btnAction);
         btnAction.setText(R.string.alert_close);
         btnAction.setOnClickListener(btnCloseListener);

         TextView txtInfo = (TextView) diaInfo.findViewById(R.id.txtInfo);
         txtInfo.setText(R.string.msg_eula);

         diaInfo.show();

         return true;
      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // These lookups run after super.onCreate and depend on the keys being present in the loaded
      // preferences.
      upgradePrefP = findPreference(Variables.UPGRADE_PREF);
      contactPrefP = findPreference(Variables.CONTACT_PREF);
      helpPrefP = findPreference(Variables.HELP_PREF);
      changePrefP = findPreference(Variables.CHANGE_LOG_PREF);
      devPrefP = findPreference(Variables.DEV_PREF);
      eulaPrefP = findPreference(Variables.EULA_PREF);

      upgradePrefP.setOnPreferenceClickListener(upgradePrefListener);
      contactPrefP.setOnPreferenceClickListener(contactPrefListener);
      helpPrefP.setOnPreferenceClickListener(helpPrefListener);
      changePrefP.setOnPreferenceClickListener(changePrefListener);
      devPrefP.setOnPreferenceClickListener(devPrefListener);
      eulaPrefP.setOnPreferenceClickListener(eulaPrefListener);

      // disable the upgrade pref for product version 2
      if (Main.getProductVersion() == 2) {
         // A disabled preference stays on screen but cannot be clicked, so the upgrade listener
         // never fires.
         upgradePrefP.setEnabled(false);
      }
   }
   
   /**
    * update and reset do nothing, and dispatchTouchEvent always returns false.
    */
   public void update() {
      
   }
   
   public void reset() {
      
   }
   
   public boolean dispatchTouchEvent(MotionEvent ev, int id) {
      return false;
   }
}

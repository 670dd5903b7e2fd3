/*
 * Shows three settings rows (nickname, share type and acceptance type) and opens an AlertDialog
 * for a row when it is tapped. Each dialog builds its view from a layout and preloads the current
 * value, from shared preferences or, for the nickname, from the row's own text. On Save it writes
 * the new value back, refreshes the row label through the bind methods and pushes the change into
 * the MainActivity singleton. The radio-button and checkbox fields are reassigned each time a
 * dialog view is built, so each Save handler reads the widgets of the dialog it belongs to. Any
 * options item closes the screen.
 */
package com.jalnotec.ishare;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.SavedClients;
import com.google.android.gms.common.api.AppPrefs;

import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.CommonUtils;
import unnamed.SettingEntry;

public class SettingsActivity extends Activity {

    /**
     * These button fields are null until the matching dialog is first opened, and are replaced
     * with fresh widgets each time createShareTypeView or createAcceptanceTypeView runs.
     */
    RadioButton _buttonShareOnly;
    RadioButton _buttonShareFull;
    RadioButton _buttonOneTime;
    RadioButton _buttonPermanent;
    TextView textViewNickname;
    /**
     * Set only in createShareTypeView and read by the share-type Save handler to decide the
     * remember flag.
     */
    CheckBox _checkBoxRememberSelection;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up the rows with findViewById.
        setContentView(R.layout.activity_settings);
        // Runs before init, and it swallows its own exceptions, so a failure here cannot stop the
        // rows from being wired.
        setHomeCaretType();
        init();
    }

    private void init(){
        textViewNickname = (TextView)findViewById(R.id.text_view_nickname);
        // The nickname dialog is seeded from this TextView's current text, so after a save it
        // opens with the newly saved name instead of the default.
        textViewNickname.setText(AppConfig2.getDefaultName());
        ((ViewGroup)findViewById(R.id.layout_nick_name)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditNickname(textViewNickname.getText().toString());
            }
        });
        ((ViewGroup)findViewById(R.id.layout_share_type)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditShareType();
            }
        });
        // Each label is filled as soon as its row is wired, so the screen shows the stored choices
        // on open.
        bindShareTypeData();
        ((ViewGroup)findViewById(R.id.layout_accept_type)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditAcceptanceType();
            }
        });
        bindAcceptanceTypeData();
    }

    private void bindShareTypeData(){
        // The preference holds a ShareMode ordinal, and it falls back to ShareOnly's ordinal when
        // nothing is stored. For example, a stored 0 gives values()[0]. The stored int must be a
        // valid ShareMode ordinal. Only ShareOnly gets the share-only label, and every other mode
        // gets the share-and-download label.
        AppConstants.ShareMode shareMode =
                AppConstants.ShareMode.values()[CommonUtils.getFromSharedPref("share_type_setting", AppConstants.ShareMode.ShareOnly.ordinal())];
        ((TextView)findViewById(R.id.text_view_share_type)).setText(shareMode == AppConstants.ShareMode.ShareOnly ? AppConfig2.getSignal().shareOnlyLabel : AppConfig2.getSignal().shareAndDownloadLabel);
    }

    private void bindAcceptanceTypeData(){
        // This follows the same pattern as bindShareTypeData, with OneTime as the default. Any
        // mode other than OneTime shows the permanent label.
        AppConstants.AccessType acceptanceType =
                AppConstants.AccessType.values()[CommonUtils.getFromSharedPref("acceptance_type_setting", AppConstants.AccessType.OneTime.ordinal())];
        ((TextView)findViewById(R.id.text_view_acceptance_type)).setText(acceptanceType == AppConstants.AccessType.OneTime ? AppConfig2.getSignal().acceptanceTypeOneTime : AppConfig2.getSignal().acceptanceTypePermanent);
    }


    public void showEditNickname(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The view is inflated with no parent because the dialog supplies the container through
        // setView.
        View dialogView = getLayoutInflater().inflate(R.layout.edit_nickname_view, null);
        builder.setView(dialogView);
        final EditText editTextName = (EditText) dialogView.findViewById(R.id.editTextName);
        builder.setTitle("Edit Nickname");
        editTextName.setText(title);
        // The empty listener exists only so the dialog creates a positive button. Its real
        // behaviour is attached after show().
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog=builder.create();
        dialog.show();
        // getButton returns null until the dialog has been shown, so the handler is set after
        // show(). A View listener set this way does not dismiss the dialog on its own, which is
        // what lets the empty-name path return with the dialog still open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String nickname = editTextName.getText().toString();
                    if(CommonUtils.isNullOrEmpty(nickname)){
                        CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.nickname_can_not_be_empty));
                        // keep the dialog open so the user can enter a name
                        return;
                    }else{
                        SettingEntry settingEntry = new SettingEntry();
                        // The name and the value both carry the nickname, under the key
                        // device_name_setting.
                        settingEntry.key = "device_name_setting";
                        settingEntry.name = nickname;
                        settingEntry.value = nickname;
                        AppPrefs.SettingSaver.saveSettingInfo(settingEntry);
                        textViewNickname.setText(nickname);
                        // After persisting, this updates this screen's row and asks MainActivity
                        // to refresh its own nickname display.
                        MainActivity.getInstance().bindNickname();
                    }
                } catch (Throwable ex) {
                    // Failures are only logged, and the dialog still closes below.
                    ex.printStackTrace();
                }
                // This is reached after a successful save and after a caught exception. Only the
                // empty-name path skips it.
                dialog.cancel();
            }
        });
    }

    public void showEditShareType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // createShareTypeView reassigns the share-type button and checkbox fields, so the Save
        // handler below reads the widgets of this dialog.
        builder.setView(createShareTypeView());
        builder.setTitle("Edit Share Type");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog=builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The remember flag comes from the checkbox here, while the acceptance dialog
                    // always stores true for its flag.
                    CommonUtils.saveToSharedPref("is_set_share_type_setting", _checkBoxRememberSelection.isChecked());
                    // Any state other than share-only being checked is saved as ShareAndDownload.
                    AppConstants.ShareMode shareMode = _buttonShareOnly.isChecked() ? AppConstants.ShareMode.ShareOnly : AppConstants.ShareMode.ShareAndDownload;
                    CommonUtils.saveToSharedPref("share_type_setting", shareMode.ordinal());
                    // The live isDownloadable flag in MainActivity's data changes at once, not
                    // only the stored preference.
                    MainActivity.getInstance().mMainData.isDownloadable = shareMode == AppConstants.ShareMode.ShareAndDownload;
                    bindShareTypeData();
                    MainActivity.getInstance().updateSharingTitle();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                dialog.cancel();
            }
        });
    }
    private View createShareTypeView(){
        // The view is inflated with MainActivity's inflater rather than this activity's.
        View dialogView = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.share_type_setting_view, null);
        _buttonShareOnly = (RadioButton)dialogView.findViewById(R.id.button_share_only);
        _buttonShareOnly.setText(AppConfig2.getSignal().shareOnlyButton);
        // Checking one button unchecks the other, which keeps the pair mutually exclusive. The
        // unchecked button's listener then receives checked=false and does nothing, so the two
        // listeners never loop.
        _buttonShareOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked)
                    _buttonShareFull.setChecked(false);
            }
        });
        ((TextView)dialogView.findViewById(R.id.text_view_share_only)).setText(AppConfig2.getSignal().shareOnlyMsg);


        _buttonShareFull = (RadioButton)dialogView.findViewById(R.id.button_share_full);
        _buttonShareFull.setText(AppConfig2.getSignal().shareAndDownloadButton);
        _buttonShareFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked)
                    _buttonShareOnly.setChecked(false);
            }
        });
        // Preselection runs only after both buttons and their listeners exist, so the listener
        // that touches _buttonShareFull never sees it null.
        AppConstants.ShareMode shareMode =
                AppConstants.ShareMode.values()[CommonUtils.getFromSharedPref("share_type_setting", AppConstants.ShareMode.ShareOnly.ordinal())];
        _buttonShareOnly.setChecked(shareMode == AppConstants.ShareMode.ShareOnly);
        // Exactly one button ends up checked. For example, a stored ShareAndDownload leaves
        // share-only unchecked and share-full checked.
        _buttonShareFull.setChecked(shareMode != AppConstants.ShareMode.ShareOnly);
        _checkBoxRememberSelection = (CheckBox)dialogView.findViewById(R.id.check_box_remember_selection);
        // The checkbox starts unchecked when the flag has never been saved.
        boolean setShareTypeSetting = CommonUtils.getFromSharedPref("is_set_share_type_setting", false);
        _checkBoxRememberSelection.setChecked(setShareTypeSetting);
        ((TextView)dialogView.findViewById(R.id.text_view_remember_selection_msg)).setText(AppConfig2.getSignal().rememberSelectionMsg);
        ((TextView)dialogView.findViewById(R.id.text_view_share_full)).setText(AppConfig2.getSignal().shareAndDownloadMsg);
        return dialogView;
    }

    public void showEditAcceptanceType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // createAcceptanceTypeView reassigns _buttonOneTime and _buttonPermanent, which the Save
        // handler below reads.
        builder.setView(createAcceptanceTypeView());
        builder.setTitle("Edit Acceptance Type");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog=builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The acceptance type is marked as set on every save, whichever option is
                    // chosen.
                    CommonUtils.saveToSharedPref("is_set_acceptance_type_setting", true);
                    AppConstants.AccessType accessType = _buttonOneTime.isChecked() ? AppConstants.AccessType.OneTime : AppConstants.AccessType.Permanent;
                    CommonUtils.saveToSharedPref("acceptance_type_setting", accessType.ordinal());
                    // Choosing OneTime calls SavedClients.deleteAcceptedClients(), even when
                    // OneTime was already the stored choice. Choosing Permanent leaves the saved
                    // clients untouched.
                    if(accessType == AppConstants.AccessType.OneTime){
                        SavedClients.deleteAcceptedClients();
                    }
                    bindAcceptanceTypeData();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                dialog.cancel();
            }
        });
    }
    private View createAcceptanceTypeView(){
        View dialogView = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.acceptance_type_setting_view, null);
        _buttonOneTime = (RadioButton)dialogView.findViewById(R.id.button_one_time);
        _buttonPermanent = (RadioButton)dialogView.findViewById(R.id.button_permanent);
        // The two buttons use the same mutual-unchecking pair of listeners as the share-type
        // dialog.
        _buttonOneTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked)
                    _buttonPermanent.setChecked(false);
            }
        });
        _buttonPermanent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked)
                    _buttonOneTime.setChecked(false);
            }
        });
        _buttonOneTime.setText(AppConfig2.getSignal().acceptanceTypeOneTime);
        _buttonPermanent.setText(AppConfig2.getSignal().acceptanceTypePermanent);
        ((TextView)dialogView.findViewById(R.id.text_view_one_time)).setText(AppConfig2.getSignal().acceptanceTypeOneTimeMsg);
        ((TextView)dialogView.findViewById(R.id.text_view_permanent)).setText(AppConfig2.getSignal().acceptanceTypePermanentMsg);

        // Preselection happens after both listeners are attached, so they keep exactly one option
        // checked. OneTime is the default when nothing is stored.
        AppConstants.AccessType acceptanceType =
                AppConstants.AccessType.values()[CommonUtils.getFromSharedPref("acceptance_type_setting", AppConstants.AccessType.OneTime.ordinal())];
        _buttonOneTime.setChecked(acceptanceType == AppConstants.AccessType.OneTime);
        _buttonPermanent.setChecked(acceptanceType != AppConstants.AccessType.OneTime);
        return dialogView;
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // True is returned without adding any items, so the menu stays empty.
        return true;
    }
    @SuppressLint("NewApi")
    void setHomeCaretType() {
        // This shows the up arrow in the action bar. Any Throwable from these calls is ignored.
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        } catch (Throwable ex) {
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, including the up arrow enabled in setHomeCaretType, closes this
        // screen.
        finish();
        return true;
    }
}

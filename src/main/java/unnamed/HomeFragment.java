package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

public final class HomeFragment extends BaseFragment {
    View _mainView;
    CheckBox _checkBoxAgree;//"I agree" check box for user aggrement alert

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        setTitle(MainActivity.getInstance().getString(R.string.app_name));

        //Build views
        _mainView = createView();
        // bindNickname looks the nickname TextView up inside _mainView, so _mainView must be
        // assigned first.
        bindNickname();
        return _mainView;
    }

    //Create all screen elements
    private View createView() {
        View mainLayout = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.main_view, null);
        CommonUtils.setFullScreen(mainLayout);

        Button send = (Button) mainLayout.findViewById(R.id.button_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing preference reads as false, so a first-time user always sees the
                // agreement before sharing.
                boolean isAgreed = CommonUtils.getFromSharedPref("is_showed_user_agreement_setting", false);

                if (!isAgreed) { //if user did not agreed agreement show agreemnet.
                    showUserAgreement();
                } else {  //show media sharing form
                    MediaSharingView frag = MediaSharingView.newInstance(true);
                    MainActivity.getInstance().launchFragment(frag);
                }
            }
        });

        Button receive = (Button) mainLayout.findViewById(R.id.button_receive);
        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClientListFragment frag = ClientListFragment.newInstance();
                MainActivity.getInstance().launchFragment(frag);
            }
        });

        Button gallery = (Button) mainLayout.findViewById(R.id.button_gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaSharingView frag = MediaSharingView.newInstance(false);
                MainActivity.getInstance().launchFragment(frag);
            }
        });

        return mainLayout;
    }

    //Bind user nickname
    public final void bindNickname() {
        TextView name;

        name = (TextView) (_mainView.findViewById(R.id.text_view_nickname));

        // The nickname is refreshed only when the view is created or when bindNickname is called
        // again.
        name.setText(AppConfig2.getDefaultName());
    }


    //Show user agreement
    public final void showUserAgreement() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setView(createAgreementView());
        builder.setTitle("User Agreement");
        // The empty handler makes the builder create an OK button; its real listener is set after
        // show(), when the button exists, and replacing it keeps the dialog open while the box is
        // unticked.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

        //setListener
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // _checkBoxAgree was set by createAgreementView when this dialog's content was
                    // built, so it is this dialog's box; an unticked box leaves the dialog
                    // showing.
                    if (_checkBoxAgree.isChecked()) {
                        dialog.cancel();
                        CommonUtils.saveToSharedPref("is_showed_user_agreement_setting", true);
                        MediaSharingView frag = MediaSharingView.newInstance(true);
                        MainActivity.getInstance().launchFragment(frag);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }


    private View createAgreementView() {
        View dialog = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.user_agreement_view, null);

        TextView title = (TextView) dialog.findViewById(R.id.text_view_title);
        title.setText(AppConfig2.getSignal().userAggreementTitle);

        TextView description = (TextView) dialog.findViewById(R.id.text_view_description);
        description.setText(AppConfig2.getSignal().userAggreementDescription);

        // Kept in a field so the OK handler in showUserAgreement can read the tick state.
        _checkBoxAgree = (CheckBox) dialog.findViewById(R.id.check_box_agree);
        return dialog;
    }


}

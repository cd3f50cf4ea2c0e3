/*
 * Dialog that collects a new name and its sex and sends them to the name service as a URL query.
 * onCreateDialog inflates the form and adds buttons with empty handlers. onAttach takes the host
 * activity as the completion listener, and onStart looks up the two input views. onResume replaces
 * the positive button's click handler so invalid input shows a toast and keeps the dialog open. On
 * valid input the request is started through ApiService.AddItemTask, the saved message is shown,
 * the dialog closes and the host is told through onDialogAddComplete.
 */
package com.calletec.names.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calletec.names.MainActivity;
import com.calletec.names.R;
import com.calletec.names.services.ApiService;

import java.net.URLEncoder;

public class AddNameFragment extends DialogFragment {
    /**
     * Set in onAttach by casting the host activity; a host that does not implement
     * OnCompleteListener makes that cast throw ClassCastException.
     */
    private OnCompleteListener mListener;

    /**
     * Inflated in onCreateDialog and kept so onStart can look up the form fields inside it.
     */
    private View _view;
    private EditText _name;
    private RadioGroup _sex;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        _view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialogadd, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The empty handlers still make the builder create both buttons; the positive one gets its
        // real handler in onResume, and the negative one closes the dialog by the AlertDialog
        // default.
        builder.setView(_view)
                .setPositiveButton(R.string.button_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        return builder.create();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //if implemented correctly this is to ensure that the parent activity
        // implements the OnCompleteListener
        mListener = (OnCompleteListener) activity;
    }

    @Override
    public void onStart() {

        // These lookups run before super.onStart shows the dialog, so both fields are set before
        // any button press can read them.
        _name = (EditText) _view.findViewById(R.id.name);
        _sex = (RadioGroup) _view.findViewById(R.id.radiogroup_sex);

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        final AlertDialog dialog = (AlertDialog) getDialog();
        if (null != dialog) {
            // Replace the default positive handler so the dialog stays open on invalid input
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String name = _name.getText().toString().trim();
                        // The return leaves the dialog open. A name shorter than two characters
                        // after trimming is rejected: " a " becomes "a" and fails, while "Al"
                        // passes.
                        if (name == null || name.isEmpty() || name.length() < 2) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_missing_name), Toast.LENGTH_LONG).show();
                            return;
                        }

                        int checked = _sex.getCheckedRadioButtonId();
                        // NO_ID means no radio button in the group is checked.
                        if (checked == View.NO_ID) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_missing_sex), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Only the checked button's flag is true, so checking female sends
                        // female=1&male=0.
                        boolean isFemale = (checked == R.id.radio_female);
                        boolean isMale = (checked == R.id.radio_male);

                        int appId = ApiService.getAppIdFromBuildFlavor();
                        ApiService.AddItemTask task = new ApiService.AddItemTask((MainActivity) getActivity());
                        String locale = URLEncoder.encode(getResources().getConfiguration().locale.toString(), "UTF-8");
                        // Locale and trimmed name are URL-encoded as UTF-8, so a script tag
                        // (sr_RS_#Latn) stays in the locale; the app id goes in as it is.
                        task.execute(ApiService.getApiUrl() + "?app-id="+appId+"&locale=" + locale +"&name=" + URLEncoder.encode(name, "UTF-8") + "&female=" + (isFemale ? "1" : "0") + "&male=" + (isMale ? "1" : "0"));

                        // The saved message appears as soon as execute returns, with no wait for
                        // any reply from the service.
                        Toast.makeText(getActivity(), getResources().getString(R.string.item_saved_message), Toast.LENGTH_LONG).show();
                        // The dialog is dismissed before the host is notified, so the host's
                        // callback runs after the dialog has started closing.
                        dialog.dismiss();
                        mListener.onDialogAddComplete();
                    } catch (Exception ex) {
                        MainActivity.log("[ERR] Error in AddNameFragment.onResume");
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host activity so it learns that a name was submitted.
     */
    public interface OnCompleteListener {
        void onDialogAddComplete();
    }
}

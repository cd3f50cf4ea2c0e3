/*
 * Yes/no dialog that asks whether the user likes the app and reports the answer to the host
 * activity. onCreateDialog builds the dialog with empty button handlers, and onAttach casts the
 * host to OnCompleteListener. onResume then replaces both click handlers, so each button dismisses
 * the dialog and calls onDialogDoYouLikeThisAppComplete with true for yes and false for no.
 * Closing the dialog any other way, such as with the back key, calls no listener here.
 */
package com.calletec.names.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.calletec.names.R;

public class DoYouLikeThisAppFragment extends DialogFragment {
    /**
     * Host activity, cast in onAttach; the cast throws ClassCastException if the host does not
     * implement OnCompleteListener.
     */
    private OnCompleteListener mListener;
    private View _view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        _view = getActivity().getLayoutInflater().inflate(R.layout.fragment_doyoulikethisapp, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The empty handlers only make the builder create both buttons; onResume installs the real
        // behaviour.
        builder.setView(_view)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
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
    public void onResume() {
        super.onResume();

        final AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the buttons are
        // only wired when a dialog exists.
        if (null != dialog) {
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mListener.onDialogDoYouLikeThisAppComplete(true);
                }
            });

            dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mListener.onDialogDoYouLikeThisAppComplete(false);
                }
            });
        }
    }

    /**
     * Implemented by the host activity; likes is true only when the positive button was pressed.
     */
    public interface OnCompleteListener {
        void onDialogDoYouLikeThisAppComplete(boolean likes);
    }
}

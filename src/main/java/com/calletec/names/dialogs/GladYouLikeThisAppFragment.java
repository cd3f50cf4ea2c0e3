/*
 * Second yes/no dialog, shown to reach a user who likes the app, that passes the user's choice
 * back to the host activity. onCreateDialog inflates the message layout and adds buttons whose
 * builder handlers do nothing. onAttach casts the host to OnCompleteListener. onResume swaps in
 * click handlers that first dismiss the dialog and then call onDialogGladYouLikeThisAppComplete,
 * with true for the positive button and false for the negative one.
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

public class GladYouLikeThisAppFragment extends DialogFragment {
    /**
     * Host activity, cast in onAttach; a host without OnCompleteListener makes the cast throw
     * ClassCastException.
     */
    private OnCompleteListener mListener;
    private View _view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        _view = getActivity().getLayoutInflater().inflate(R.layout.fragment_gladyoulikethisapp, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The empty builder handlers only make both buttons exist; without the onResume
        // replacements, a press would just close the dialog and tell the host nothing.
        builder.setView(_view)
                .setPositiveButton(R.string.button_sure, new DialogInterface.OnClickListener() {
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
        // getDialog returns null when the fragment is not shown as a dialog, so the handlers are
        // only installed when one exists.
        if (null != dialog) {
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mListener.onDialogGladYouLikeThisAppComplete(true);
                }
            });

            dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mListener.onDialogGladYouLikeThisAppComplete(false);
                }
            });
        }
    }

    /**
     * contacted is true only for the positive button; backing out of the dialog triggers no call.
     */
    public interface OnCompleteListener {
        void onDialogGladYouLikeThisAppComplete(boolean contacted);
    }
}

/*
 * Dialog that edits the name-list filter kept in MainActivity, which is a first letter and a
 * gender. onCreateDialog inflates the form, fills the letter spinner from the activity's name
 * list, and builds the Filter, Cancel and Reset buttons. onStart then preselects the spinner item
 * and the radio button from the activity's current filter. Filter writes the chosen letter (null
 * for the all-letters entry) and gender back to the activity. Reset writes ALL and null. Both then
 * call refreshCurrentFragment before dismissing.
 */
package com.calletec.names.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.calletec.names.MainActivity;
import com.calletec.names.MainActivity.Genders;
import com.calletec.names.R;
import com.calletec.names.fragments.adapters.NameItem;

import java.util.ArrayList;

public class FilterFragment extends DialogFragment {
	
	private View _view;
	/**
	 * Spinner entries: index 0 is the all-letters label, followed by each distinct first letter in
	 * the order the names appear in nameList.
	 */
	private ArrayList<String> startLetters;
	private Spinner _startLetter;
	private RadioGroup _sex;
	private MainActivity activity;
	
	public FilterFragment() {
		startLetters = new ArrayList<String>();
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        _view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialogfilter, null);

    	// Must be set before PopulateSpinner, which reads activity.nameList.
    	activity = (MainActivity) getActivity();

    	PopulateSpinner();
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(_view)
                .setPositiveButton(R.string.button_filter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    	String startLetter = _startLetter.getSelectedItem().toString();
                    	// The all-letters label is told apart only by being longer than one
                    	// character; a single entry such as "B" becomes the char 'B'.
                    	if(startLetter.length() > 1)
                    		activity.filterStartLetter = null;
                    	else
                    		activity.filterStartLetter = startLetter.toCharArray()[0];

                        // No checked button and the all button both map to Genders.ALL.
                        switch(_sex.getCheckedRadioButtonId()){
                            case R.id.radio_male:
                                activity.filterGender = Genders.MALE;
                                break;
                            case R.id.radio_female:
                                activity.filterGender = Genders.FEMALE;
                                break;
                            default:
                                activity.filterGender = Genders.ALL;
                        }
                        
                        activity.refreshCurrentFragment();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.button_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                		// Reset clears both filter parts and refreshes the list the same way the
                		// Filter button does.
                		activity.filterGender = Genders.ALL;
                		activity.filterStartLetter = null;

                    	activity.refreshCurrentFragment();
                		dialog.dismiss();
                    }
                	
                });
        return builder.create();
    }

	@Override
    public void onStart() {
	    super.onStart();
	    
	    // During onStart here you set the spinner and radio group to display previous selection if set
	    
        _startLetter = (Spinner) _view.findViewById(R.id.spinner_startletter);
        // The stored char is looked up as a one-character string, so 'B' finds "B" at its position
        // in startLetters; with no letter stored, index 0 selects the all-letters entry.
        if(activity.filterStartLetter != null)
        	_startLetter.setSelection(startLetters.indexOf(activity.filterStartLetter.toString()));
        else
        	_startLetter.setSelection(0);

        _sex = (RadioGroup) _view.findViewById(R.id.radiogroup_sex);
        // Exactly one radio button is checked to match the stored gender; ALL and any other value
        // select the all button.
        switch(activity.filterGender){
            case FEMALE: {
            	RadioButton radio = (RadioButton) _view.findViewById(R.id.radio_female);
            	radio.setChecked(true);
            	break;
            }
            case MALE: {
            	RadioButton radio = (RadioButton) _view.findViewById(R.id.radio_male);
            	radio.setChecked(true);
            	break;
            }
            default: {
            	RadioButton radio = (RadioButton) _view.findViewById(R.id.radio_all);
            	radio.setChecked(true);
            	break;
            }       	
        }
    	
    }
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	/**
	 * Runs each time the dialog is created; clearing the list first keeps reopened dialogs from
	 * repeating letters.
	 */
	private void PopulateSpinner() {
		_startLetter = (Spinner) _view.findViewById(R.id.spinner_startletter);

		// Populate spinner	
		startLetters.clear();
		startLetters.add(getResources().getString(R.string.all_letters));
		for (NameItem item : activity.nameList) {
			// The first character is taken case-sensitively, so "anna" and "Anna" add separate
			// entries "a" and "A".
			String letter = item.Name.substring(0, 1);

			if(!startLetters.contains(letter))
				startLetters.add(letter);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, startLetters);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_startLetter.setAdapter(adapter);				
	}
	
}

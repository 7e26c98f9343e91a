/*
 * Replaces the spinner's dropdown with a multi-choice dialog over items. Each tick goes straight
 * into the selection array. On dismiss, the spinner's single adapter entry is rewritten as the
 * chosen names joined by commas, and the settings screen is told to reload. items and selection
 * are read index by index, so setItems needs arrays of equal length.
 */
package com.pellalia.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pellalia.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a multi-choice list. It shows the chosen names, and when the choice is
 * closed Settings reloads its list of chosen roads.
 */
public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

	private String[] items = new String[0];
	private boolean[] selection = new boolean[0];
	private ArrayAdapter<String> adapter;

	public MultiSelectSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		super.setAdapter(adapter);
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// The dialog shows this same array, so it changes as the user taps, and closing without OK
		// still keeps the changes.
		selection[which] = isChecked;
	}

	@Override
	public boolean performClick() {
		// OK has no listener of its own. All follow-up happens on dismiss, which also runs when
		// the dialog is closed with back or an outside tap.
		new AlertDialog.Builder(getContext()).setMultiChoiceItems(items, selection, this)
				.setPositiveButton("OK", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						showSelection();
						SettingsActivity.LoadTheListAgain();
					}
				}).show();
		return true;
	}

	public void setItems(String[] items, boolean[] selected) {
		this.items = items;
		// The array is cloned so that taps in the dialog never change the caller's array.
		this.selection = selected.clone();
		showSelection();
	}

	public List<String> getSelectedStrings() {
		List<String> chosen = new ArrayList<String>();
		for (int i = 0; i < items.length; i++)
			if (selection[i])
				chosen.add(items[i]);
		return chosen;
	}

	private void showSelection() {
		adapter.clear();
		// The adapter always holds exactly one entry. For example, items {A, B, C} with B and C
		// chosen shows "B, C", and no choice shows an empty string.
		adapter.add(android.text.TextUtils.join(", ", getSelectedStrings()));
	}
}

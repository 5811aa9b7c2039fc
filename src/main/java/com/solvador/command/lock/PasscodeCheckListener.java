package com.solvador.command.lock;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solvador.command.MXPBaseActivity;

/**
 * The OK button of the passcode prompt: hands the entered passcode to the lock plugin.
 */
final class PasscodeCheckListener implements DialogInterface.OnClickListener {

	private LockPlugin owner;
	private MXPBaseActivity activity;
	private EditText input;

	PasscodeCheckListener(LockPlugin owner, MXPBaseActivity activity, EditText input) {
		this.owner = owner;
		this.activity = activity;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.checkPasscode(activity, input.getText().toString());
	}
}

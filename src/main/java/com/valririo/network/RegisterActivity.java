/*
 * Collects new account details, validates them locally as the user types, and sends them through
 * the shared RegisterClient singleton. updateRegisterButton shows the first failing validation
 * rule in errorText and enables the button only when none fails. busy blocks resubmission from the
 * click until onRegisterResult arrives. The request is queued on the client's handler as a message
 * carrying a RegData, and the answer comes back through RegisterListener.
 */
package com.valririo.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valririo.R;
import com.valririo.network.client.RegisterClient;
import com.valririo.network.common.RegData;

public class RegisterActivity extends FragmentActivity implements TextWatcher,
	com.valririo.network.client.RegisterClient.RegisterListener
{
	private Handler handler;
	private View backView;
	private EditText userField;
	private EditText passwordField;
	private EditText confirmField;
	private EditText nicknameField;
	private EditText emailField;
	private Button registerButton;
	private TextView errorText;
	/**
	 * True between sending a request and receiving its result; while set, the button is disabled
	 * and the error text is cleared.
	 */
	private boolean busy;
	private RegisterClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_account_register);
		
		handler = new Handler();

		backView = findViewById(R.id.back);
		userField = (EditText) findViewById(R.id.user);
		passwordField = (EditText) findViewById(R.id.password);
		confirmField = (EditText) findViewById(R.id.passwordConfirm);
		nicknameField = (EditText) findViewById(R.id.nickName);
		emailField = (EditText) findViewById(R.id.email);
		registerButton = (Button) findViewById(R.id.register);
		errorText = (TextView) findViewById(R.id.error_msg);

		registerButton.setEnabled(false);

		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				finish();
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				View decorView = getWindow().peekDecorView();
				if (decorView != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
				}
				
				boolean connected = false;
				busy = true;
				updateRegisterButton();
				// The listener is attached only when a connection exists; otherwise busy is undone
				// at once and an unknown-failure toast is shown.
				client = RegisterClient.getInstance();
				RegData.UserInfo info = new RegData.UserInfo(userField.getText().toString(), passwordField.getText().toString(),
				                             nicknameField.getText().toString(), emailField.getText().toString());
				if (RegisterClient.connection != null)
				{
					client.registerListener = RegisterActivity.this;
					RegData data = new RegData(1968, 1, info);
					// The request is queued on the client's handler rather than sent from this
					// click.
					client.handler.sendMessage(Message.obtain(client.handler, 1, data));
					connected = true;
				}
				
				if (!connected)
				{
					busy = false;
					updateRegisterButton();
					showToast(getResources().getString(R.string.reg_fail_unknown));
				}
			}
		});

		userField.addTextChangedListener(this);
		passwordField.addTextChangedListener(this);
		confirmField.addTextChangedListener(this);
		nicknameField.addTextChangedListener(this);
		emailField.addTextChangedListener(this);
		
		busy = false;
	}

	private void updateRegisterButton()
	{
		if (!busy)
		{
			// -1 means no rule failed; checks run in order and only the first failure is kept,
			// e.g. password abc with a matching confirm stops at the length rule. Nickname and
			// email are not checked and may be empty.
			int error = -1;
			if (userField.getText().toString().isEmpty())
				error = R.string.error_username_empty;
			if ((error < 0) && passwordField.getText().toString().isEmpty())
				error = R.string.error_password_empty;
			// Non-empty but shorter than 6 characters fails here; an empty password was already
			// caught above.
			if ((error < 0) && passwordField.getText().toString().length() < 6)
				error = R.string.error_password_less_than_6;
			if ((error < 0) && confirmField.getText().toString().isEmpty())
				error = R.string.error_password_confirm;
			if ((error < 0) && (!passwordField.getText().toString().equals(confirmField.getText().toString())))
				error = R.string.error_password_confirm;
			
			registerButton.setEnabled(error < 0);
			// Android resource ids are positive, so the message is shown whenever a rule failed.
			if (error > 0)
				errorText.setText(error);
			else
				errorText.setText("");
		}
		else
		{
			registerButton.setEnabled(false);
			errorText.setText("");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateRegisterButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		updateRegisterButton();
	}

	private void showToast(final CharSequence message)
	{
		handler.post(new Runnable()
		{
			@Override
			public final void run()
			{
				Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public final void onRegisterResult(int result)
	{
		// Any result code not listed below keeps the unknown-failure message.
		int id = R.string.reg_fail_unknown;
		switch (result)
		{
		case RegData.RESULT_SUCCESS:
			id = R.string.reg_success;
			break;
		case RegData.RESULT_ERROR_USER_EXISTS:
			id = R.string.reg_fail_user_exists;
			break;
		case RegData.RESULT_ERROR_NO_CONNECT:
			id = R.string.reg_fail_no_connect;
			break;
		}
		
		// busy is cleared on the calling thread, but the button refresh is posted because it
		// touches views.
		busy = false;
		handler.post(new Runnable()
		{
			@Override
			public final void run()
			{
				updateRegisterButton();
			}
		});
		showToast(getResources().getString(id));
		// On success the screen closes; on failure it stays open so the user can edit and retry.
		if (result == RegData.RESULT_SUCCESS)
			finish();
	}
}

/*
 * Collects a user name, password and server, builds a GameClient from them, publishes it through
 * NetworkHolder.client and waits for the outcome through the ClientListener callbacks. The
 * loggingIn flag gates both login buttons. It is set when a client is installed and cleared on the
 * UI thread by onLoginResult, onConnectFailed and onDisconnected, after which updateLoginButton
 * recomputes enablement from the three text fields. The last user, the server, the store-password
 * choice and a per-user password map live in default SharedPreferences and are reloaded in
 * onCreate. On success it starts the PLAY intent scoped to this package and finishes.
 */
package com.valririo.network;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valririo.R;
import com.valririo.network.client.ClientListener;
import com.valririo.network.client.GameClient;
import com.valririo.network.common.Entity;
import com.valririo.util.PreferenceMapStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LoginActivity extends FragmentActivity implements TextWatcher, ClientListener
{
	private Handler handler;
	private View backView;
	private EditText userField;
	private EditText passwordField;
	private EditText serverField;
	private Button loginButton;
	private Button registerButton;
	private Button guestButton;
	private CheckBox storePasswordBox;
	/**
	 * True from the moment a GameClient is installed until a callback reports the outcome; while
	 * true, both login and guest buttons stay disabled so a second client is not created.
	 */
	private boolean loggingIn;
	private int gameType;	/* 1 - international chess, 2 - Chinese chess, 3 - Gobang, other - Go */
	/**
	 * Sent as the third login field; chosen once in onCreate from gameType, and any unmatched type
	 * falls to the Go room.
	 */
	private String roomName;
	/**
	 * Maps user name to stored password; replaced by the map loaded from preferences when one
	 * exists, otherwise it stays empty.
	 */
	private Map<String, String> savedPasswords = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_login);
		
		// Defaults to 0 when the launching intent carries no gameType extra.
		gameType = getIntent().getIntExtra("gameType", 0);
		
		switch (gameType)
		{
		case Entity.TYPE_CHESS:
			roomName = "InterChessGameRoom";
			break;
		case Entity.TYPE_CHINESE_CHESS:
			roomName = "ChineseChessGameRoom";
			break;
		case Entity.TYPE_GOBANG:
			roomName = "GobangGameRoom";
			break;
		default:
			roomName = "GoGameRoom";
			break;
		}
		
		handler = new Handler();

		backView = findViewById(R.id.back);
		userField = (EditText) findViewById(R.id.user);
		passwordField = (EditText) findViewById(R.id.password);
		serverField = (EditText) findViewById(R.id.game_server);
		loginButton = (Button) findViewById(R.id.login);
		registerButton = (Button) findViewById(R.id.register);
		guestButton = (Button) findViewById(R.id.guest);
		storePasswordBox = (CheckBox) findViewById(R.id.storePassword);

		// Starts disabled; the watchers are attached only after the fields are prefilled below, so
		// onResume is what first recomputes it.
		loginButton.setEnabled(false);

		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				finish();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				// peekDecorView returns null when the window has no decor yet, so the keyboard is
				// hidden only when a window token is available.
				View decorView = getWindow().peekDecorView();
				if (decorView != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
				}

				// Names beginning with guest are produced by the guest button, so a typed one is
				// rejected with a tip instead of connecting.
				if (userField.getText().toString().startsWith("guest"))
				{
					Toast.makeText(LoginActivity.this, R.string.guestUserErrorTip, Toast.LENGTH_SHORT).show();
				}
				else
				{
				   	// Field order is user, password, room, server; the guest path builds the same
				   	// layout.
				   	String[] loginInfo = {userField.getText().toString(), passwordField.getText().toString(), roomName,
                     		 serverField.getText().toString()};
			
					try
					{
						// A throw here happens before loggingIn is set, so the buttons stay
						// usable; the catch also clears the shared client.
						GameClient client = new GameClient(gameType, loginInfo);
						// Callbacks reach this activity only once this is set; onResume reattaches
						// it when the activity comes back to the foreground.
						client.mListener = LoginActivity.this;
						NetworkHolder.client = client;
						loggingIn = true;
                        updateLoginButton();
					}
					catch (Exception e)
					{
						NetworkHolder.client = null;
						loggingIn = false;
						e.printStackTrace();
						showToast("fail to connect to server");
					}
				}
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				Intent it = new Intent();
				it.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(it);
			}
		});

		guestButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				Random rand = new Random();
				// Guest names are guest plus 0 to 49999, e.g. guest1234, all with the fixed
				// password guest; two guests can draw the same number.
				int number = rand.nextInt(50000);
				String[] loginInfo = {"guest" + number, "guest", roomName,
				                      serverField.getText().toString()};
			
				try
				{
					GameClient client = new GameClient(gameType, loginInfo);
					client.mListener = LoginActivity.this;
					NetworkHolder.client = client;
					loggingIn = true;
                    updateLoginButton();
				}
				catch (Exception e)
				{
					NetworkHolder.client = null;
					loggingIn = false;
					e.printStackTrace();
					showToast("fail to connect to server");
				}
			}
		});

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String recentUser = preferences.getString("pref_user", "");
		userField.setText(recentUser);
		// Falls back to a built-in server when none has been saved.
		serverField.setText(preferences.getString("pref_server",
                                                  "203.0.113.10"));
		storePasswordBox.setChecked(preferences.getBoolean("pref_store_password", false));

		// A null result leaves savedPasswords as the empty map from its initializer; a password is
		// prefilled only for the remembered user.
		Map<String, String> loadedMap = PreferenceMapStore.load(preferences, "pref_passwords");
		if (loadedMap != null)
		{
			savedPasswords = loadedMap;
			if ((!recentUser.isEmpty()) && savedPasswords.containsKey(recentUser))
				passwordField.setText(savedPasswords.get(recentUser));
		}

		userField.addTextChangedListener(this);
		passwordField.addTextChangedListener(this);
		serverField.addTextChangedListener(this);
		
		loggingIn = false;
	}

	/**
	 * Outside a login, login needs all three fields non-empty, e.g. filled user and server with an
	 * empty password keeps it disabled, while guest is always enabled; during a login both are
	 * off.
	 */
	private void updateLoginButton()
	{
		if (!loggingIn)
		{
			boolean valid = true;
			valid &= (!userField.getText().toString().isEmpty());
			valid &= (!passwordField.getText().toString().isEmpty());
			valid &= (!serverField.getText().toString().isEmpty());
			loginButton.setEnabled(valid);
			
			guestButton.setEnabled(true);
		}
		else
		{
			loginButton.setEnabled(false);
			guestButton.setEnabled(false);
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
		if (NetworkHolder.client != null)
		{
			// A client that is still held sends its results back to this activity after it
			// resumes.
			NetworkHolder.client.mListener = this;
		}
		updateLoginButton();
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
		updateLoginButton();
	}

	private void showToast(final CharSequence message)
	{
		// Posts to the handler created in onCreate on the UI thread, so callers on any thread can
		// raise the toast.
		handler.post(new Runnable()
		{
			@Override
			public final void run()
			{
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public final void onLoginResult(boolean success)
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = preferences.edit();
        // The user name is saved whether or not login succeeds, so the next launch prefills it.
        editor.putString("pref_user", userField.getText().toString());
		if (success)
		{
			showToast("login successfully!");
			// Implicit intent restricted to this application's package, so only its own PLAY
			// handler can receive it.
			Intent intent = new Intent("com.valririo.network.PLAY");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setPackage(getApplication().getPackageName());
			
            // Store password.
			editor.putBoolean("pref_store_password", storePasswordBox.isChecked());
			if (storePasswordBox.isChecked())
			{
                final String user = userField.getText().toString();
                final String password = passwordField.getText().toString();
				if (savedPasswords.containsKey(user))
					savedPasswords.remove(user);
				savedPasswords.put(user, password);
				PreferenceMapStore.save(editor, "pref_passwords", savedPasswords);
			}
			else if (savedPasswords.remove(userField.getText().toString()) != null)
				PreferenceMapStore.save(editor, "pref_passwords", savedPasswords);

			// finish only schedules teardown, so the editor.apply below still commits the
			// preferences.
			startActivity(intent);
			finish();
		}
		else
			showToast("login failure!");
		editor.apply();

		// The flag reset and the button refresh run on the UI thread because they touch views.
		handler.post(new Runnable()
		{
			@Override
			public final void run()
			{
				backView.setEnabled(true);
				loggingIn = false;
                updateLoginButton();
			}
		});
	}

	@Override
	public final void onConnectFailed()
	{
		showToast("fail to connect to server");

		handler.post(new Runnable()
		{
			@Override
			public final void run()
			{
				backView.setEnabled(true);
				// Dropping the shared client lets onResume skip it and lets the next press create
				// a fresh one.
				NetworkHolder.client = null;
				loggingIn = false;
                updateLoginButton();
			}
		});
	}

	@Override
	public final void onDisconnected()
	{
		// Same reset as onConnectFailed but without a toast.
		handler.post(new Runnable()
		{
			@Override
			public final void run()
			{
				backView.setEnabled(true);
				NetworkHolder.client = null;
				loggingIn = false;
                updateLoginButton();
			}
		});
	}
}

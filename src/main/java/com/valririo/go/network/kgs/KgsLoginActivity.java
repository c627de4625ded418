/*
 * Login screen for KGS: it restores the last user name and any stored password, and sets the
 * buttons from the field contents. It then starts a KgsLoginTask as the global KgsSession.current
 * and waits for a login event from KgsClient, listening only while resumed. On success the
 * credentials are saved and KgsMainActivity opens; on failure a matching message is shown.
 * loginInProgress ties this together: it disables both buttons, and a result, a cancel or an
 * exception clears it.
 */
package com.valririo.go.network.kgs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.valririo.go.GoApplication;
import com.valririo.go.R;
import com.valririo.util.Logs;
import com.valririo.util.PreferenceMapStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络登陆，成功后关闭登陆界面，进入KGS主界面，失败或错误提示警告
 *
 */
public class KgsLoginActivity extends FragmentActivity implements DialogInterface.OnCancelListener, 
		TextWatcher, KgsClient.KgsClientListener {
	private View backButton;
	private EditText userField, passwordField;
	private Button loginButton, guestButton;
	private CheckBox storePasswordBox;
	private ProgressDialog progressDialog;
	private Handler handler;
	/**
	 * Kept from the login call so the success toast can tell a guest login from a user login.
	 */
	private boolean asGuest;
	boolean loginInProgress;
	/**
	 * Stored passwords keyed by user name, loaded from the "pref_passwords" preference and written
	 * back to it after a successful login.
	 */
	private Map<String, String> savedPasswords = new HashMap<String, String>();
	private int gameType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kgs_login);		
		
		gameType = getIntent().getIntExtra("gameType", 0);
		handler = new Handler();

		backButton = findViewById(R.id.back);
		userField = (EditText) findViewById(R.id.user);
		passwordField = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login);
		guestButton = (Button) findViewById(R.id.guest);
		storePasswordBox = (CheckBox) findViewById(R.id.storePassword);
		
		// Starts disabled; updateButtons enables it once both fields have text, first from
		// onResume.
		loginButton.setEnabled(false);
		
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				finish();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				View decorView = getWindow().peekDecorView();
				   if (decorView != null) { 
				    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				    imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0); 
				} 
				
				login(false);
			}
		});
		
		guestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				// A guest login still needs a name; only the password is left out.
				if (userField.getText().toString().isEmpty()) {
					showToast(R.string.guest_no_name_warning);
				} else {
					login(true);
				}
			}
		});
		
		// 尝试从首选项恢复数据
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(KgsLoginActivity.this);

		String userName = preferences.getString("pref_user", "");
		userField.setText(userName);
		storePasswordBox.setChecked(preferences.getBoolean("pref_store_password", false));
		Map<String, String> loadedMap = PreferenceMapStore
				.load(preferences, "pref_passwords");
		if (loadedMap != null) {
			savedPasswords = loadedMap;
			// The password field is filled only when a password is saved under the remembered user
			// name.
			if (!userName.isEmpty()
					&& savedPasswords.containsKey(userName)) {
				passwordField.setText(savedPasswords.get(userName));
			}
		}
		// The listeners are added after the saved text is restored, so restoring does not call
		// updateButtons; onResume does that.
		userField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
		
        loginInProgress = false;
        progressDialog = new ProgressDialog(KgsLoginActivity.this);
        progressDialog.setMessage(getResources().getText(R.string.network_logging));
        progressDialog.setOnCancelListener(this);
	}
	
	private void login(boolean guest) {
		try {
			View decorView = getWindow().peekDecorView();
            if (decorView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
			// When offline, a toast is shown and the method returns from inside the try, so no
			// session is created and the timeout check is not posted.
			if (!GoApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(KgsLoginActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Only one session exists at a time; the previous one is closed before the new task
			// replaces it.
			if (KgsSession.current != null) {
				KgsSession.current.close();
			}

			final KgsLoginTask session = new KgsLoginTask(userField
					.getText().toString(),
					guest ? null : passwordField.getText()
							.toString());
			KgsSession.current = session;

			progressDialog.show();
			session.login();
			loginInProgress = true;
			asGuest = guest;
			updateButtons();
		} catch (Exception e) {
			KgsSession.current = null;
			loginInProgress = false;
			progressDialog.dismiss();
			showToast(R.string.reg_fail_no_connect);
			e.printStackTrace();
		}
		
		// Six seconds later, if no login event has cleared loginInProgress, this check only logs;
		// the dialog stays until an event or a cancel.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (loginInProgress) {
					Logs.d("KgsLoginActivity", "login timeout, try again");
				}
			}
		}, 6000);
	}
	
    private void updateButtons() {
		if (!loginInProgress) {
			// Login needs both a name and a password; guest stays enabled whenever no login is
			// running, because its name check happens on click.
			boolean ok = true;
			ok &= !userField.getText().toString().isEmpty();
			ok &= !passwordField.getText().toString().isEmpty();
			loginButton.setEnabled(ok);
			guestButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
			guestButton.setEnabled(false);
		}
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so login events that arrive in the background are not
        // delivered to this activity.
        KgsClient.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateButtons();
		KgsClient.addListener(this);
    }
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateButtons();
	}

	private void showToast(final int stringRes) {
		// Posted through the handler so callers on any thread can use it; the toast uses the
		// application context rather than this activity.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplication(), stringRes,
						Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	public final void onNetworkEvent(KgsClient event) {
		// Ignores other event types, and also results that arrive after the session was cancelled,
		// closed or replaced by null.
		if (event.eventType != KgsClient.EVENT_LOGIN || KgsSession.current == null
				|| KgsSession.current.closed) {
			return;
		}

		org.b.c.b.j result = (org.b.c.b.j) event.data;
		boolean success = (result == org.b.c.b.j.LOGIN_SUCCESS);

		progressDialog.dismiss();

		if (success) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString("pref_user", userField.getText().toString());
			ed
					.putBoolean("pref_store_password", storePasswordBox
							.isChecked());
			String user = userField.getText().toString();
			String password = passwordField.getText().toString();
			if (storePasswordBox.isChecked()) {
				// Storing replaces any earlier password for the same user, and unchecking the box
				// deletes it, so the choice made at the latest successful login is the one kept.
				if (savedPasswords.containsKey(user)) {
					savedPasswords.remove(user);
				} 
				savedPasswords.put(user, password);
			} else {
				savedPasswords.remove(user);
			}
			
			PreferenceMapStore.save(ed, "pref_passwords",
					savedPasswords);
			ed.apply();

			showToast(asGuest ? R.string.login_success_guest : R.string.login_success_user);
			Intent intent = new Intent();
			intent.setClass(this, KgsMainActivity.class);
			startActivity(intent);				
			finish();
		} else {
			int messageId;
			switch (result) {
			case LOGIN_FAILED_BAD_PASSWORD:
				messageId = R.string.login_fail_bad_password;
				break;
			case LOGIN_FAILED_NO_SUCH_USER:
				messageId = R.string.login_fail_no_such_user;
				break;
			case LOGIN_FAILED_USER_ALREADY_EXISTS:
				messageId = R.string.login_fail_user_exists;
				break;
			default:
				messageId = -1;
				break;
			}

			// -1 means there is no message for this result
			if (messageId != -1) {
				showToast(messageId);
			}
		}

		backButton.setEnabled(true);
		loginInProgress = false;
		updateButtons();
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog closes and clears the session, so a late login event is dropped by
		// the null check in onNetworkEvent.
		if (KgsSession.current != null) {
            KgsSession.current.close();
            KgsSession.current = null;
        }
        loginInProgress = false;
        updateButtons();
	}
}

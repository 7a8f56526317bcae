/*
 * Shows a form for the server address, username and API key, prefilled from the stored config row
 * through DatabaseHelper. A radio group for hosted versus local and the server text box keep each
 * other in step: picking a radio button fills in a preset address, and typing an address selects
 * the button that isLocalServer matches. Because each listener's change would fire the other, the
 * shared isUpdatingFromCode flag is raised around every change made from code. Saving writes all
 * three trimmed values back and closes the screen.
 */
package com.example.esp32bluetoothmonitor;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * ConfigActivity.java
 * Lets the user edit and save the server configuration.
 */
public class ConfigActivity extends AppCompatActivity {

    private DatabaseHelper dbHelper;
    private EditText editServer, editUsername, editApiKey;
    private RadioGroup rgServerType;
    private RadioButton rbHosted, rbLocal;
    // Guards the listeners against reacting to changes made by this class itself.
    private boolean isUpdatingFromCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        dbHelper = new DatabaseHelper(this);

        // Find all the views
        editServer = findViewById(R.id.editServer);
        editUsername = findViewById(R.id.editUsername);
        editApiKey = findViewById(R.id.editApiKey);
        rgServerType = findViewById(R.id.rgServerType);
        rbHosted = findViewById(R.id.rbHosted);
        rbLocal = findViewById(R.id.rbLocal);
        Button btnSave = findViewById(R.id.btnSaveConfig);

        // Runs before the listeners below are attached, so filling the fields here fires neither
        // of them.
        loadCurrentConfig();

        // Set up listener to auto-fill server name when a radio button is clicked.
        rgServerType.setOnCheckedChangeListener((group, checkedId) -> {
            if (isUpdatingFromCode) return;
            // setText below fires afterTextChanged right away, and the raised flag makes that call
            // return early instead of checking a radio button again.
            isUpdatingFromCode = true;
            if (checkedId == R.id.rbHosted) {
                editServer.setText("monitor.example");
            } else if (checkedId == R.id.rbLocal) {
                editServer.setText("192.168.254.116");
            }
            isUpdatingFromCode = false;
        });

        // Set up listener to update radio buttons when the user types manually.
        editServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdatingFromCode) return;
                // Trimming and lowercasing let input such as " LocalHost " match the lowercase
                // patterns in isLocalServer.
                String server = s.toString().trim().toLowerCase();
                isUpdatingFromCode = true;
                if (isLocalServer(server)) {
                    rbLocal.setChecked(true);
                } else {
                    rbHosted.setChecked(true);
                }
                isUpdatingFromCode = false;
            }
        });

        // Save button stores the configuration and closes the activity.
        btnSave.setOnClickListener(v -> {
            String server = editServer.getText().toString().trim();
            String username = editUsername.getText().toString().trim();
            String apiKey = editApiKey.getText().toString().trim();

            // All three fields must be non-empty after trimming; otherwise the screen stays open
            // and nothing is saved.
            if (server.isEmpty() || username.isEmpty() || apiKey.isEmpty()) {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                return;
            }

            dbHelper.saveConfig(server, username, apiKey);

            Toast.makeText(this, "Configuration Saved", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    // Checks if a server address is likely a local one.
    private boolean isLocalServer(String server) {
        return server.contains("localhost")
                || server.contains("127.0.0.1")
                || server.contains("10.0.2.2") // Emulator's special IP for host
                || server.startsWith("192.168.")
                || server.startsWith("10.")
                || server.startsWith("172.");
    }

    // Loads the currently saved configuration from the database.
    private void loadCurrentConfig() {
        Cursor cursor = dbHelper.getConfig();
        // Only the first row is read; with an empty table the fields stay blank and this method
        // checks no radio button.
        if (cursor.moveToFirst()) {
            String server = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SERVER));
            String username = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_USERNAME));
            String apiKey = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_API_KEY));

            isUpdatingFromCode = true;
            editServer.setText(server);
            editUsername.setText(username);
            editApiKey.setText(apiKey);

            if (isLocalServer(server.toLowerCase())) {
                rbLocal.setChecked(true);
            } else {
                rbHosted.setChecked(true);
            }
            isUpdatingFromCode = false;
        }
        // getConfig hands the open cursor to its caller, so it is closed here.
        cursor.close();
    }
}

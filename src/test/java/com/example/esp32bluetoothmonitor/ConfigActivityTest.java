/*
 * Robolectric tests for the configuration screen that the app's launcher entry opens. Each test
 * starts the screen through `launch`, drives its fields, radio buttons and save button, then
 * checks what the screen shows, the toast text and whether it finishes. Stored configuration is
 * seeded and read back through `DatabaseHelper` on the shared application context. The tests cover
 * a blank first start, loading saved values, keeping the server-type choice in step with the
 * server field both ways, and the trimming, validation and single-row update done on save.
 */
package com.example.esp32bluetoothmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * The same application context the activity runs in, so `DatabaseHelper` here reaches the
     * database the screen reads and writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // Starts the activity that the package's launcher entry names, as Android does.
    private Activity launch() throws Exception {
        // Resolves the launcher activity from the manifest instead of naming a class, so the first
        // test also proves which screen the launcher opens; a missing launcher entry gives a null
        // intent and fails the test.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // `setup()` runs create, start and resume, so the listeners and the loaded values are in
        // place before any assertion.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /**
     * The server text is set before the click, so the server-type sync checked below has already
     * run when save reads the fields.
     */
    private static void save(Activity activity, String server, String username, String apiKey) {
        ((EditText) activity.findViewById(R.id.editServer)).setText(server);
        ((EditText) activity.findViewById(R.id.editUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.editApiKey)).setText(apiKey);
        activity.findViewById(R.id.btnSaveConfig).performClick();
    }

    private String[] storedRows() {
        // The cursor is closed by try-with-resources; columns 1 to 3 are joined as
        // server|username|key so a test compares whole rows as one string.
        try (Cursor cursor = new DatabaseHelper(context).getConfig()) {
            String[] rows = new String[cursor.getCount()];
            // `i` moves with the cursor and the array is sized by `getCount()`, so no row is
            // dropped; with no rows the result is empty and the zero-row check passes.
            for (int i = 0; cursor.moveToNext(); i++) {
                rows[i] = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3);
            }
            return rows;
        }
    }

    @Test
    public void launcherOpensBlankConfigScreen() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof ConfigActivity);
        assertNotNull(((ConfigActivity) activity).getSupportActionBar());
        assertEquals("", text(activity, R.id.editServer));
        assertEquals("", text(activity, R.id.editUsername));
        assertEquals("", text(activity, R.id.editApiKey));
        // -1 is the `RadioGroup` value for no button checked.
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.rgServerType)).getCheckedRadioButtonId());
    }

    @Test
    public void showsSavedConfiguration() throws Exception {
        // Saved before launch, so the form must be filled while the activity is created.
        new DatabaseHelper(context).saveConfig("monitor.example", "alice", "secret");

        Activity activity = launch();

        assertEquals("monitor.example", text(activity, R.id.editServer));
        assertEquals("alice", text(activity, R.id.editUsername));
        assertEquals("secret", text(activity, R.id.editApiKey));
        assertTrue(checked(activity, R.id.rbHosted));
        assertFalse(checked(activity, R.id.rbLocal));
    }

    @Test
    public void savedServerIsComparedLowerCased() throws Exception {
        // An upper-case local name still checks Local, so the comparison ignores case.
        new DatabaseHelper(context).saveConfig("LOCALHOST", "alice", "secret");

        assertTrue(checked(launch(), R.id.rbLocal));
    }

    @Test
    public void serverTypeFillsServer() throws Exception {
        Activity activity = launch();

        // Clicking a server type writes that type's fixed server into the field.
        activity.findViewById(R.id.rbLocal).performClick();
        assertEquals("192.168.254.116", text(activity, R.id.editServer));
        assertTrue(checked(activity, R.id.rbLocal));

        activity.findViewById(R.id.rbHosted).performClick();
        assertEquals("monitor.example", text(activity, R.id.editServer));
        assertTrue(checked(activity, R.id.rbHosted));
    }

    @Test
    public void typedServerChoosesServerType() throws Exception {
        Activity activity = launch();
        EditText server = activity.findViewById(R.id.editServer);

        // Loopback names and private-network addresses must all select Local.
        for (String local : new String[]{"localhost", "127.0.0.1", "10.0.2.2", "192.168.1.5", "10.1.1.1", "172.20.0.1"}) {
            server.setText(local);
            assertTrue(local, checked(activity, R.id.rbLocal));
        }
        // An empty field selects Hosted, so any server that is not matched as local is treated as
        // hosted.
        for (String hosted : new String[]{"monitor.example", ""}) {
            server.setText(hosted);
            assertTrue(hosted, checked(activity, R.id.rbHosted));
        }
    }

    @Test
    public void saveStoresTrimmedValuesAndCloses() throws Exception {
        Activity activity = launch();

        // The padded input is stored without its spaces, and a successful save finishes the
        // activity.
        save(activity, " monitor.example ", " alice ", " secret ");

        assertEquals("Configuration Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("monitor.example|alice|secret", String.join(",", storedRows()));
    }

    @Test
    public void whitespaceOnlyFieldSavesNothing() throws Exception {
        Activity activity = launch();

        // Spaces alone count as an empty field: nothing is stored and the screen stays open.
        save(activity, "monitor.example", "alice", "   ");

        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, storedRows().length);
    }

    @Test
    public void secondSaveUpdatesTheOneRow() throws Exception {
        // Two separate launches each save, yet one row remains, so a later save replaces the
        // stored configuration instead of adding a row.
        save(launch(), "monitor.example", "alice", "secret");
        save(launch(), "localhost", "bob", "other");

        assertEquals("localhost|bob|other", String.join(",", storedRows()));
    }
}

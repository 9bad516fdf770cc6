/*
 * Keeps the process-wide list of driver accounts in static state, plus a second list of the
 * enabled subset that the mutators keep in step with each account's enabled flag. load fills both
 * lists once from the default shared preferences or, failing that, from a file under the app's
 * files directory whose contents pass through XorBase64Codec. save writes every account to the
 * preferences and, when external storage reports mounted, to that file as well. Until load runs,
 * both lists are empty, and getServiceList reduces the enabled accounts to distinct service
 * entries.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.pk.taxoid.app.Application;
import com.pk.taxoid.models.standart.Account;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountRegistry {

    /**
     * Both lists hold the same Account objects, so a change made to an account through one list
     * shows in the other.
     */
    private static ArrayList<Account> allAccounts = new ArrayList<>();
    private static ArrayList<Account> enabledAccounts = new ArrayList<>();
    /**
     * Set at the end of load even after a parse failure, so later load calls return at once and
     * cannot append duplicates.
     */
    private static boolean loaded = false;

    /**
     * Puts the account into both lists without checking its enabled flag or whether it is already
     * present, so adding it twice makes it appear twice.
     */
    public static void addAccount(Account account) {
        allAccounts.add(account);
        enabledAccounts.add(account);
    }

    /**
     * ArrayList.remove drops only the first equal entry from each list; nothing is persisted until
     * save runs.
     */
    public static void removeAccount(Account account) {
        allAccounts.remove(account);
        if (enabledAccounts.contains(account)) enabledAccounts.remove(account);
    }

    /**
     * Flips the flag and moves the account in or out of the enabled list in one step; a re-enabled
     * account goes to the end of the enabled list.
     */
    public static void toggleEnabled(Account account) {
        if (account.isEnabled()) {
            account.setEnabled(false);
            enabledAccounts.remove(account);
        }
        else  {
            account.setEnabled(true);
            enabledAccounts.add(account);
        }
    }

    /**
     * Returns the first barrel account in insertion order, or null when no account is flagged.
     */
    public static Account getBarrelAccount() {
        for (Account account : allAccounts) {
            if (account.isBarrel()) return account;
        }
        return null;
    }

    /**
     * Returns the live list itself, so changes made through it bypass the enabled list and must be
     * mirrored there by hand.
     */
    public static ArrayList<Account> getAllAccounts() {
        return allAccounts;
    }

    public static ArrayList<Account> getEnabledAccounts() {
        return enabledAccounts;
    }

    //create list of enabled services with names excluding same ones
    public static ArrayList<HashMap<String, String>> getServiceList() {
        ArrayList<HashMap<String, String>> services = new ArrayList<>();
        for (Account account : enabledAccounts) {
            HashMap<String, String> service = new HashMap<>();
            service.put("taxi", account.getService());
            service.put("taxi_name", account.getServiceName());
            // HashMap.equals compares entries, so two accounts with service "a" and name "A" give
            // equal maps and only the first is kept, while the same service under a different name
            // still gives two entries.
            if (services.isEmpty() || !services.contains(service))
                services.add(service);
        }
        return services;
    }

    //******************************* store things below *******************************

    public static void save(Context context) {
        // save accounts in private storage
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        SharedPreferences.Editor editor = pref.edit();

        JSONArray jsonArr = new JSONArray();

        // A JSONException leaves the stored preferences unchanged, while an IOException after
        // commit leaves the preference copy written but the file missing or partial; both are
        // swallowed.
        try {
            for (Account account : allAccounts) {
                JSONObject accJson = new JSONObject();

                accJson.put("", account.getId());
                accJson.put("login", account.getLogin());
                accJson.put("password", account.getPassword());
                accJson.put("enabled", account.isEnabled());
                accJson.put("barrel", account.isBarrel());
                accJson.put("auto_lock", account.isAutoLock());
                accJson.put("", account.getCallsign());
                accJson.put("taxi_name", account.getServiceName());
                // A missing town or service is stored as the literal text "null", which load turns
                // back into null.
                String town = "null";
                if (account.getTown() != null)  town = account.getTown();
                accJson.put("town", town);
                String service = "null";
                if (account.getService() != null)  service = account.getService();
                accJson.put("ftaxi", service );

                jsonArr.put(accJson);
            }
            // commit writes the preferences synchronously before the file copy is attempted, so
            // the preference copy survives a later IOException.
            editor.putString("accounts", jsonArr.toString());
            editor.commit();

            if (isExternalStorageMounted()) {
                //files_dir/Taxoid/accounts (the app's private storage)
                File settingsFile = new File(context.getFilesDir().getAbsolutePath() + "/" + "Taxoid", "accounts");

                // Deleting first means a shorter new payload cannot leave stale bytes from the old
                // file after its end.
                if (settingsFile.exists()) settingsFile.delete();
                settingsFile.getParentFile().mkdirs();
                settingsFile.getAbsolutePath();
                RandomAccessFile writer = new RandomAccessFile(settingsFile, "");
                // writeUTF stores a two-byte length before the text, which is why load reads it
                // back with readUTF; text longer than 65535 encoded bytes throws an IOException
                // and is swallowed.
                writer.writeUTF(new String(XorBase64Codec.encodeBase64Xor(jsonArr.toString(), "123")));
                writer.close();
            }
        } catch (JSONException | IOException ignored) {
        }
    }

    /**
     * Runs at most once per process because of loaded, and appends to the lists without clearing
     * them.
     */
    public static void load(Context context) {
        if (loaded)
            return;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray jsonArr = null;
        try {
            // try restore from shared preferences
            String prefStr = pref.getString("accounts", null);
            // An absent value and an empty array "[]" both fall through to the file copy, so a
            // preference emptied of accounts can still be refilled from the file.
            if (prefStr != null && !prefStr.equals("[]"))
                jsonArr = new JSONArray(prefStr);
            else { // try restore from file
                File settingsFile = new File(context.getFilesDir().getAbsolutePath() + "/" + "Taxoid", "accounts");
                if (settingsFile.exists()) {
                    RandomAccessFile reader = new RandomAccessFile(settingsFile, "");
                    // The bytes of the read text are unmasked with the secret and Base64-decoded
                    // back to the JSON array string.
                    String decodedSettingsStr = XorBase64Codec.decodeXorBase64(reader.readUTF().getBytes(), "");
                    reader.close();
                    jsonArr = new JSONArray(decodedSettingsStr);
                }
            }

            if (jsonArr != null) { // on fresh install there will be nothing saved
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject accJson = jsonArr.getJSONObject(i);
                    Account account = new Account();

                    if (accJson.has(""))
                        account.setId(accJson.getString(""));
                    // login, password, enabled and barrel are required: a missing one throws
                    // JSONException, which stops the loop but keeps accounts already added and
                    // still sets loaded.
                    account.setLogin(accJson.getString("login"));
                    account.setPassword(accJson.getString("password"));
                    account.setEnabled(accJson.getBoolean("enabled"));
                    account.setBarrel(accJson.getBoolean("barrel"));
                    // auto_lock and the fields after it are optional, so older entries without
                    // them still load, defaulting to false or null.
                    account.setAutoLock(accJson.has("auto_lock") && accJson.getBoolean("auto_lock"));
                    account.setCallsign(accJson.has("") ? accJson.getString("") : null);
                    account.setServiceName(accJson.has("taxi_name") ? accJson.getString("taxi_name") : null);
                    // Maps the stored text "null" back to a real null, the reverse of what save
                    // does.
                    account.setTown(accJson.has("town") && !"null".equals(accJson.getString("town")) ? accJson.getString("town") : null);
                    account.setService(accJson.has("ftaxi") && !"null".equals(accJson.getString("ftaxi")) ? accJson.getString("ftaxi") : null);

                    allAccounts.add(account);
                    // The enabled list is rebuilt from each stored flag rather than persisted
                    // separately.
                    if (account.isEnabled())
                        enabledAccounts.add(account);
                }
            }

        } catch (JSONException | IOException e) {
        }

        loaded = true;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageMounted() {
        // A read-only mount reports a different state, so only a writable mount returns true.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}

/*
 * Shows the account's payment history as a four-column table of date, operation type, amount and
 * balance. onCreateView sets up the columns, reads the history JSON from the settings' state
 * bundle under "data", sorts the "history" entries newest first and adds one row for each. The
 * bundle is cleared once the table is filled, and the action bar title is reset to the app name
 * when the fragment is destroyed.
 */
package app.accounts;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pk.taxoid.R;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.widget.TableFixHeaders;

import app.config.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ui.adapters.TransactionTableAdapter;

import table.ColumnType;
import table.PaymentRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Фрагмент для отображения таблицы для истории платежей
 */
public final class PaymentsHistoryFragment extends Fragment {

    private AppSettings prefs = AppSettings.getInstance();
    private TransactionTableAdapter table;
    private TextView emptyView;
    private ActionBar actionBar;

    /**
     * Функция сортировки массива JSON по дате
     */
    public static JSONArray sortByDate(JSONArray jsonArray) throws JSONException {

        // Copies the entries into a list so Collections.sort can order them; the sorted list then
        // becomes a new JSONArray.
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();

        for (int i = 0; i < jsonArray.length(); i++) {

            jsonValues.add(jsonArray.getJSONObject(i));

        }

        Collections.sort(jsonValues, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject a, JSONObject b) {

                // A missing FDATE keeps the value 0.
                Integer valA = 0;
                Integer valB = 0;

                try {

                    // The cast expects FDATE to be held as an Integer.
                    valA = (Integer) a.get("FDATE");

                } catch (JSONException e) {
                    // без даты у первого элемента записи считаются равными
                    return valB.compareTo(valA);
                }

                try {

                    valB = (Integer) b.get("FDATE");

                } catch (JSONException e) {
                }

                // b is compared with a, so larger dates come first and FDATE 200 sorts before 100.
                // When only b lacks a date, its 0 places it after a dated a.
                return valB.compareTo(valA);

            }

        });

        return new JSONArray(jsonValues);

    }

    private void fillTable(JSONObject response) throws JSONException {

        // Rows are added in sorted order, newest first.
        JSONArray array = sortByDate(response.getJSONArray("history"));

        for (int i = 0; i < array.length(); i++) {

            JSONObject item = array.getJSONObject(i);
            String amountStr = null;
            int res = 0;

            // A null or "None" plus amount marks a removal, shown with the minus amount. Otherwise
            // a plus amount of zero or more is a refill and a negative one a correction, so "-50"
            // shows as a correction.
            if (item.isNull("FACC_PLUS") || item.getString("FACC_PLUS").equals("None")) {

                res = R.string.removal;
                amountStr = item.getString("FACC_MINUS");

            } else {

                res = Double.parseDouble(item.getString("FACC_PLUS")) >= 0 ? R.string.refill : R.string.correction;
                amountStr = item.getString("FACC_PLUS");

            }

            PaymentRecord transaction = new PaymentRecord();
            // FDATE is multiplied by 1000 as a long before formatting.
            transaction.setDate(Utils.formatDate("dd.MM.yyyy HH:mm", item.getLong("FDATE") * 1000));
            transaction.setOperationType(res);
            transaction.setAmount(amountStr);
            transaction.setBalance(item.getString("FACC_REST"));
            table.addItem(transaction);

        }

        // The adapter is notified once, after all rows have been added.
        table.notifyDataChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.payments_history_fragment, null);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setTitle(R.string.payment_history);

        emptyView = mainView.findViewById(R.id.empty_payments_text_view);
        table = new TransactionTableAdapter(getActivity());
        // The order of these calls sets the order of the table's columns, and each column takes a
        // width from a dimension resource.
        table.addColumn(R.string.date, R.dimen.type_column_width, ColumnType.DATE);
        table.addColumn(R.string.type_operation, R.dimen.price_column_width, ColumnType.TYPE_OPERATION);
        table.addColumn(R.string.sum, R.dimen.reading_column_width, ColumnType.SUMMA);
        table.addColumn(R.string.residual, R.dimen.amt_column_width, ColumnType.BALANCE);

        TableFixHeaders tableFixHeaders = mainView.findViewById(R.id.table);
        tableFixHeaders.setAdapter(table);

        try {

            // The bundle is cleared only after a successful fill; on a JSONException it is kept
            // and the table stays empty.
            fillTable(new JSONObject(prefs.getStateBundle().getString("data")));
            prefs.setStateBundle(null);

        } catch (JSONException e) {

            e.printStackTrace();

        }

        // INVISIBLE rather than GONE keeps the empty text's space in the layout when rows exist.
        emptyView.setVisibility(table.getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE);

        return mainView;

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Restores the app name as the title, using the actionBar set in onCreateView.
        actionBar.setTitle(R.string.app_name);

    }

}

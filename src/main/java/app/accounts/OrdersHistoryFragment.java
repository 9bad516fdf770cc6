/*
 * Lists past orders from history JSON kept in the shared settings' state bundle under "data".
 * onCreateView parses the "history" array into OrderHistory items, updates the finished and
 * unfinished counts, and feeds the list to an adapter. Tapping a row puts that order into a bundle
 * and replaces the container with an OrderDetailFragment on the back stack. The state bundle is
 * cleared when this fragment is destroyed.
 */
package app.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pk.taxoid.R;
import com.pk.taxoid.models.standart.OrderHistory;

import app.ui.adapters.OrderHistoryAdapter;

import app.config.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Фрагмент для отображения списка заказов из истории
 */
public final class OrdersHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private AppSettings prefs = AppSettings.getInstance();
    private ActionBar actionBar;
    private TextView emptyView;
    private TextView uncompleteCountView;
    private TextView completeCountView;

    /**
     * @param json ответ сервера
     * @return лист заказов для отображения
     * @throws JSONException
     */
    private ArrayList<OrderHistory> parseHistory(JSONObject json) throws JSONException {

        ArrayList<OrderHistory> orderHistories = new ArrayList<OrderHistory>();
        // getJSONArray throws when "history" is absent, and the caller then shows zero counts and
        // an empty list.
        JSONArray array = json.getJSONArray("history");
        int completeCount = 0;

        for (int i = 0; i < array.length(); i++) {

            OrderHistory orderHistory = OrderHistory.parseHistoryOrder(array.getJSONObject(i), getActivity());

            // Entries that parse to null are left out of the list and are not counted as finished.
            if (orderHistory != null) {

                orderHistories.add(orderHistory);

                if (orderHistory.isFinished()) {

                    ++completeCount;

                }

            }

        }

        // Unfinished is the array length minus finished, so skipped null entries count as
        // unfinished. For example, 5 entries with one null and 3 finished show 4 rows, 3 finished
        // and 2 unfinished.
        int unCompleteCount = array.length() - completeCount;

        // Needs the count views, which onCreateView looks up before it calls this method.
        showCounts(completeCount, unCompleteCount);

        return orderHistories;

    }

    /**
     * Функция отображения количества выполненных и невыолнных заказов вверху экрана
     *
     * @param completeCount   количество выполненных заказов
     * @param unCompleteCount количество невыполненных заказов
     */
    private void showCounts(int completeCount, int unCompleteCount) {

        // Each resource string is a format pattern that takes the count.
        completeCountView.setText(String.format(getString(R.string.finished), completeCount));
        uncompleteCountView.setText(String.format(getString(R.string.un_finished), unCompleteCount));

    }

    /**
     * Переопределяем описание нажатия на заказ
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Bundle bundle = new Bundle();
        // The item is stored as a Serializable under "order", the key that OrderDetailFragment
        // reads.
        bundle.putSerializable("order", (OrderHistory) parent.getItemAtPosition(position));

        Fragment orderDetailFragment = new OrderDetailFragment();
        orderDetailFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, orderDetailFragment);
        // Pressing Back on the detail screen returns to this list.
        transaction.addToBackStack("history_order_fragment");
        // Commits even after the activity has saved its state, where a plain commit would throw;
        // the transaction can then be lost when the state is restored.
        transaction.commitAllowingStateLoss();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.orders_history_fragment, null);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        actionBar = activity.getSupportActionBar();       // получаем actionbar фрагмента

        actionBar.setTitle(R.string.orders_history);   // меняем заголовок фрагмента

        emptyView = mainView.findViewById(R.id.empty_orders_list_text_view);
        completeCountView = mainView.findViewById(R.id.count_complete_orders);
        uncompleteCountView = mainView.findViewById(R.id.count_un_complete_orders);

        ArrayList<OrderHistory> orderHistoryArrayList = new ArrayList<OrderHistory>();
        // Parses only when a bundle containing "data" exists; otherwise the counts show zero and
        // the list stays empty.
        if (prefs.getStateBundle() != null && prefs.getStateBundle().containsKey("data")) {
            try {
                orderHistoryArrayList = parseHistory(new JSONObject(prefs.getStateBundle().getString("data")));
            } catch (JSONException e) {
                e.printStackTrace();
                // On malformed JSON the list variable still holds the empty list, so the
                // empty-state text is shown.
                showCounts(0, 0);
            }
        } else {
            showCounts(0, 0);
        }

        emptyView.setVisibility(orderHistoryArrayList.isEmpty() ? View.VISIBLE : View.GONE);

        ListView listView = mainView.findViewById(R.id.history_orders_list);
        listView.setAdapter(new OrderHistoryAdapter(getActivity(), orderHistoryArrayList));
        listView.setOnItemClickListener(this);

        return mainView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing here rather than in onDestroyView keeps the data while this fragment waits on
        // the back stack behind the detail screen, so onCreateView can rebuild the list on return.
        prefs.setStateBundle(null);
    }

}

package cards;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cloudipsp.android.CardCvvEdit;
import com.cloudipsp.android.CardExpMmEdit;
import com.cloudipsp.android.CardExpYyEdit;
import com.cloudipsp.android.CardInputLayout;
import com.cloudipsp.android.CardNumberEdit;
import com.cloudipsp.android.CloudipspWebView;
import com.cloudipsp.android.b_2;
import com.cloudipsp.android.d_2;
import com.cloudipsp.android.f_2;
import com.cloudipsp.android.h_2;
import com.cloudipsp.android.k_2;
import com.pk.taxoid.R;
import com.pk.taxoid.activities.PaymentActivity;
import com.pk.taxoid.models.standart.Card;

import app.socket.SocketManager;

import logging.Logger;

import app.config.AppSettings;

import app.core.Analytics;

import app.core.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects card details and submits them with a fixed order. On a token in a(), it sends the card
 * to the server, stores it for accountId and leaves the screen. b() reports failures.
 */
public class AddCardFragment extends Fragment implements d_2.j_2 {

    private com.cloudipsp.android.d_2 payment;

    private CloudipspWebView webView;
    private CardInputLayout cardInputLayout;
    private CardNumberEdit cardNumberEdit;
    private CardExpMmEdit expMmEdit;
    private CardExpYyEdit expYyEdit;
    private CardCvvEdit cvvEdit;
    private ProgressBar progressBar;
    private Button saveButton;

    private int fondyMerchantId = 1434555;
    /**
     * Must be set through setAccountId before a token arrives. A null id drops fmanid from the
     * payload, because JSONObject.put removes a key given null.
     */
    private String accountId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_add_card, container, false);

        webView = root.findViewById(R.id.webViewFondy);
        cardInputLayout = root.findViewById(R.id.cardLayout);

        cardNumberEdit = root.findViewById(R.id.edit_card_number);
        expMmEdit = root.findViewById(R.id.edit_mm);
        expYyEdit = root.findViewById(R.id.edit_yy);
        cvvEdit = root.findViewById(R.id.edit_cvv);
        saveButton = root.findViewById(R.id.saveCardButton);
        saveButton.setOnClickListener(this::onSaveClicked);

        progressBar = root.findViewById(R.id.progressBar);

        // The host activity must be a PaymentActivity, or this cast throws ClassCastException.
        String title = getActivity().getString(R.string.add_card_title);
        ((PaymentActivity) getActivity()).setScreenTitle(title);

        // Created after webView is looked up, because the view is passed into the constructor.
        payment = new com.cloudipsp.android.d_2(fondyMerchantId, webView);

        Analytics.ScreenEvents.logStartAddCardScreen();

        return root;
    }

    /**
     * Both listener methods restore the inputs and hide the progress bar. Only b also shows a
     * toast with its message. submitCard treats a null session as invalid input.
     */
    private b_2 buildSession() {
        return cardInputLayout.a(new CardInputLayout.b_2() {
            @Override
            public void b(CardInputLayout cardInputLayout, EditText editText, String message) {
                enableInputs();
                hideProgress();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void a(CardInputLayout cardInputLayout, EditText editText) {
                enableInputs();
                hideProgress();
            }
        });
    }

    private h_2 buildOrder() {
        // The order id carries the current millisecond, so two orders built in the same
        // millisecond share an id.
        h_2 order = new h_2(100, f_2.UAH, "lt_dr_" + System.currentTimeMillis(), "register card");
        order.a(h_2.b_2.ru);
        order.b(true);
        order.c(true);

        order.d(h_2.c_2.amount);
        return order;
    }

    /**
     * getCurrentFocus returns null when no view has focus. That exception, like any other here, is
     * swallowed and submission goes on.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    private void onSaveClicked(View view) {
         submitCard();
    }

    /**
     * Progress is shown and inputs disabled before payment.u, so the card cannot be resent
     * mid-request. Every error path turns them back on.
     */
    private void submitCard() {
        h_2 order = buildOrder();
        b_2 session = buildSession();
        if (session != null) {
            hideKeyboard();
            showProgress();
            disableInputs();
            payment.u(session, order, this);
        } else {
            Toast.makeText(getActivity(), R.string.add_card_error, Toast.LENGTH_LONG).show();
            enableInputs();
            hideProgress();
        }
    }

    @Override
    public void a(k_2 cardToken) {

        // An empty token is handled like a failure: error toast and inputs restored.
        if (cardToken.p.length() > 0) {
            try {
                JSONObject card = new JSONObject();
                card.put("rec_token", cardToken.p);

                // Stays empty for any card type other than the four listed.
                String cardType = "";
                switch (cardToken.k) {
                    case UNKNOWN:
                        cardType = "UNKNOWN";
                        break;
                    case MASTERCARD:
                        cardType = "MASTERCARD";
                        break;
                    case MAESTRO:
                        cardType = "MAESTRO";
                        break;
                    case VISA:
                        cardType = "VISA";
                        break;
                }
                card.put("card_type", cardType);
                card.put("masked_card", cardToken.a);
                card.put("card_bin", cardToken.b);

                JSONObject payload = new JSONObject();
                payload.put("card", card);
                payload.put("fmanid", accountId);

                // Every put that can throw JSONException runs before this call, so a JSON failure
                // sends nothing and stores nothing.
                SocketManager.getInstance().addPaymentCard(payload);

                Card taxoidCard = new Card();
                taxoidCard.setCardType(cardType);
                taxoidCard.setCardNumber(cardToken.a);

                // CardsFragment.refreshCard reads the card back under the same account id.
                AppSettings.getInstance().putCard(accountId, taxoidCard);

                // On success the inputs stay disabled, because the screen is left straight away.
                getActivity().onBackPressed();
            } catch (JSONException ex) {
                Logger.error(ex);
                CrashReporter.INSTANCE.report(ex);
                Toast.makeText(getActivity(), R.string.add_card_error, Toast.LENGTH_LONG).show();
                enableInputs();
                hideProgress();
            }
        } else {
            Toast.makeText(getActivity(), R.string.add_card_error, Toast.LENGTH_LONG).show();
            enableInputs();
            hideProgress();
        }
    }

    @Override
    public void b(d_2.i_2 e) {
        enableInputs();
        hideProgress();

        Toast toast = null;

        if (e instanceof d_2.i_2.a_2) {
            d_2.i_2.a_2 ee = (d_2.i_2.a_2) e;
            toast = Toast.makeText(getActivity(), "Ошибка!\nКод ошибки: " + ee.a + "\n" + e.getMessage(), Toast.LENGTH_LONG);
        } else if (e instanceof d_2.i_2.d_3) {
            toast = Toast.makeText(getActivity(), "Ошибка безопасности сети: " + e.getMessage(), Toast.LENGTH_LONG);
        } else if (e instanceof d_2.i_2.e_2) {
            toast = Toast.makeText(getActivity(), "Внутренняя ошибка сервера: " + e.getMessage(), Toast.LENGTH_LONG);
        } else if (e instanceof d_2.i_2.c_2) {
            toast = Toast.makeText(getActivity(), "Ошибка интернет соединения", Toast.LENGTH_LONG);
        }
        if (toast != null) {
            toast.show();
        } else {
            Toast.makeText(getActivity(), "Ошибка оплаты", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must cover the same views as enableInputs.
     */
    void disableInputs() {
        saveButton.setEnabled(false);
        cardNumberEdit.setEnabled(false);
        expMmEdit.setEnabled(false);
        expYyEdit.setEnabled(false);
        cvvEdit.setEnabled(false);
    }

    void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    void enableInputs() {
        saveButton.setEnabled(true);
        cardNumberEdit.setEnabled(true);
        expMmEdit.setEnabled(true);
        expYyEdit.setEnabled(true);
        cvvEdit.setEnabled(true);
    }
}

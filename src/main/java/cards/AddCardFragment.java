/*
 * Runs the add-card screen. onCreateView binds the card inputs and builds the payment client, the
 * save button starts submitCard, and the payment library later calls onPaidProcessed or
 * onPaidFailure on this fragment. The card is checked by the input layout and paid with a fixed
 * verification order from buildOrder. On success it is sent to the server through SocketManager
 * and kept in AppSettings under accountId. enableInputs, disableInputs, showProgress and
 * hideProgress hold the shared screen state, and each outcome either turns the inputs back on or
 * closes the screen.
 */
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
import com.cloudipsp.android.Cloudipsp;
import com.cloudipsp.android.Currency;
import com.cloudipsp.android.Order;
import com.cloudipsp.android.Receipt;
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
 * Collects card details and submits them with a fixed order. On a token in onPaidProcessed(), it
 * sends the card to the server, stores it for accountId and leaves the screen. onPaidFailure()
 * reports failures.
 */
public class AddCardFragment extends Fragment implements Cloudipsp.PayCallback {

    /**
     * Payment client bound to webView; it is null until onCreateView has run, and submitCard calls
     * its pay with this fragment as the callback.
     */
    private Cloudipsp payment;

    private CloudipspWebView webView;
    private CardInputLayout cardInputLayout;
    private CardNumberEdit cardNumberEdit;
    private CardExpMmEdit expMmEdit;
    private CardExpYyEdit expYyEdit;
    private CardCvvEdit cvvEdit;
    private ProgressBar progressBar;
    private Button saveButton;

    /**
     * Merchant id handed to the Cloudipsp client; it is read only once, when the client is built
     * in onCreateView.
     */
    private int fondyMerchantId = 1434555;
    /**
     * Set through setAccountId before the fragment is shown, which
     * CardsFragment.openAddCardFragment does; it keys the stored card and is sent to the server as
     * fmanid. If never set, it stays null.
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

        String title = getActivity().getString(R.string.add_card_title);
        ((PaymentActivity) getActivity()).setScreenTitle(title);

        // Built after the views are found because it needs webView.
        payment = new Cloudipsp(fondyMerchantId, webView);

        Analytics.ScreenEvents.logStartAddCardScreen();

        return root;
    }

    /**
     * Both listener methods restore the inputs and hide the progress bar. Only
     * onCardInputErrorCatched also shows a toast with its message. submitCard treats a null
     * card as invalid input.
     */
    private com.cloudipsp.android.Card confirmCard() {
        return cardInputLayout.confirm(new CardInputLayout.ConfirmationErrorHandler() {
            @Override
            public void onCardInputErrorCatched(CardInputLayout cardInputLayout, EditText editText, String message) {
                enableInputs();
                hideProgress();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCardInputErrorClear(CardInputLayout cardInputLayout, EditText editText) {
                enableInputs();
                hideProgress();
            }
        });
    }

    private Order buildOrder() {
        // The order id is a prefix plus the current time in milliseconds, so each submit gets a
        // fresh id; amount, currency and text stay fixed for every card registration.
        Order order = new Order(100, Currency.UAH, "lt_dr_" + System.currentTimeMillis(), "register card");
        order.setLang(Order.Lang.ru);
        // Asks for a recurring token in the receipt with amount-type verification; onPaidProcessed
        // treats an empty token as a failure, so this flag is what makes a saved card possible.
        order.setRequiredRecToken(true);
        order.setVerification(true);

        order.setVerificationType(Order.VerificationType.amount);
        return order;
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when no view has focus; the resulting exception is
            // swallowed below, so hiding the keyboard never stops the submit.
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    private void onSaveClicked(View view) {
         submitCard();
    }

    /**
     * Progress is shown and inputs disabled before payment.pay, so the card cannot be resent
     * mid-request. Every error path turns them back on.
     */
    private void submitCard() {
        Order order = buildOrder();
        com.cloudipsp.android.Card card = confirmCard();
        // A null card means the entry was rejected; this branch shows the generic error on top of
        // any message the handler in confirmCard already showed.
        if (card != null) {
            hideKeyboard();
            showProgress();
            disableInputs();
            payment.pay(card, order, this);
        } else {
            Toast.makeText(getActivity(), R.string.add_card_error, Toast.LENGTH_LONG).show();
            enableInputs();
            hideProgress();
        }
    }

    @Override
    public void onPaidProcessed(Receipt receipt) {

        // Only a non-empty recToken leads to saving; an empty one takes the else branch, which
        // restores the inputs just like a failure.
        if (receipt.recToken.length() > 0) {
            try {
                JSONObject card = new JSONObject();
                card.put("rec_token", receipt.recToken);

                // Maps the receipt's card type to its constant name; any other constant keeps the
                // empty string, which CardsFragment.refreshCard later shows without a matching
                // logo.
                String cardType = "";
                switch (receipt.cardType) {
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
                card.put("masked_card", receipt.maskedCard);
                card.put("card_bin", receipt.cardBin);

                // The server payload has the shape {"card": {rec_token, card_type, masked_card,
                // card_bin}, "fmanid": accountId}; it is sent before the local copy is saved.
                JSONObject payload = new JSONObject();
                payload.put("card", card);
                payload.put("fmanid", accountId);

                SocketManager.getInstance().addPaymentCard(payload);

                // The local copy holds only the type name and the masked number; CardsFragment
                // reads it back by the same account id to draw the card.
                Card taxoidCard = new Card();
                taxoidCard.setCardType(cardType);
                taxoidCard.setCardNumber(receipt.maskedCard);

                AppSettings.getInstance().putCard(accountId, taxoidCard);

                // Returns to the previous screen; CardsFragment put this fragment on the back
                // stack, so the card screen rebuilds its view and shows the card just saved.
                getActivity().onBackPressed();
            } catch (JSONException ex) {
                // Logged, reported and shown to the user, then the inputs come back on so the same
                // card can be submitted again.
                Logger.error(ex);
                CrashReporter.instance.report(ex);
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
    public void onPaidFailure(Cloudipsp.Exception e) {
        // Inputs and progress are reset first, whatever the error type.
        enableInputs();
        hideProgress();

        Toast toast = null;

        // Subtypes are tested in this order, and only these four get their own text: Failure shows
        // its code and message, the next two show the message, and NetworkAccess shows a fixed
        // text.
        if (e instanceof Cloudipsp.Exception.Failure) {
            Cloudipsp.Exception.Failure failure = (Cloudipsp.Exception.Failure) e;
            toast = Toast.makeText(getActivity(), "Ошибка!\nКод ошибки: " + failure.errorCode + "\n" + e.getMessage(), Toast.LENGTH_LONG);
        } else if (e instanceof Cloudipsp.Exception.NetworkSecurity) {
            toast = Toast.makeText(getActivity(), "Ошибка безопасности сети: " + e.getMessage(), Toast.LENGTH_LONG);
        } else if (e instanceof Cloudipsp.Exception.ServerInternalError) {
            toast = Toast.makeText(getActivity(), "Внутренняя ошибка сервера: " + e.getMessage(), Toast.LENGTH_LONG);
        } else if (e instanceof Cloudipsp.Exception.NetworkAccess) {
            toast = Toast.makeText(getActivity(), "Ошибка интернет соединения", Toast.LENGTH_LONG);
        }
        // Any other Cloudipsp.Exception subtype leaves toast null and falls back to the generic
        // message.
        if (toast != null) {
            toast.show();
        } else {
            Toast.makeText(getActivity(), "Ошибка оплаты", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns off the button and all four card fields together; enableInputs turns the same set back
     * on.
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

    /**
     * Must be called before the fragment is shown; the id is used only after a successful payment.
     */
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

/*
 * Shows and manages the card saved for one account. refreshCard reads the card from AppSettings by
 * account id and switches between the card view and the empty view. Clicks reach the fragment
 * through CardActionListener and CardDeleteListener, which call the static bridge methods; these
 * lead to deleting the card, opening AddCardFragment or asking for a withdrawal amount. Server
 * changes go through SocketManager with the account id as an Integer. Local changes go to the same
 * AppSettings instance, which also supplies the theme id used to style the dialogs.
 */
package cards;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.PaymentActivity;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.standart.Account;
import com.pk.taxoid.models.standart.Card;

import app.socket.SocketManager;

import app.config.AppSettings;

import app.core.Analytics;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Shows the single stored card of one account, with delete, add and withdraw actions. setAccount
 * must be called before onCreateView, which reads account at once; it keeps the account in the
 * arguments, so a fragment rebuilt by the system has it too.
 */
public class CardsFragment extends Fragment {

    private TextView cardNumberView;
    private TextView cardTypeView;
    private ImageView cardLogo;
    private Button getMoneyButton;
    private LinearLayout emptyContainer;
    private LinearLayout cardContainer;
    /**
     * Set each time showGetMoneyDialog inflates the dialog and read by requestMoney; it is null
     * until that dialog has been shown once.
     */
    private EditText amountEdit;
    private Button addCardButton;

    /**
     * Read back from the arguments in onCreateView, so setAccount must have stored it there first.
     */
    private Account account;

    /**
     * The AppSettings singleton, taken in the constructor; it serves both the stored card and the
     * theme id.
     */
    private AppSettings cardRepository;

    public CardsFragment() {
        this.cardRepository = AppSettings.getInstance();
    }

    /**
     * Static bridges called by the two listener classes; each one forwards to a private instance
     * method.
     */
    public static void onGetMoneyDialogClick(CardsFragment fragment, DialogInterface dialog, int button) {
        fragment.confirmGetMoney(dialog, button);
    }

    public static void onDeleteDialogClick(CardsFragment fragment, DialogInterface dialog, int button) {
        fragment.deleteCard(dialog, button);
    }

    public static void onAddCardClick(CardsFragment fragment, View view) {
        fragment.onAddCardButtonClicked(view);
    }

    public static void onGetMoneyClick(CardsFragment fragment, View view) {
        fragment.onGetMoneyButtonClicked(view);
    }

    /**
     * Cancel button of the withdrawal dialog; nothing to do.
     */
    private static void onDialogCancel(DialogInterface dialog, int button) {
    }

    private void openAddCardFragment() {
        AddCardFragment fragment = new AddCardFragment();
        // Passes the account id so the new fragment saves its card under the key that refreshCard
        // reads.
        fragment.setAccountId(account.getId());

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Being on the back stack lets onBackPressed in AddCardFragment return here;
        // commitAllowingStateLoss commits even after state was saved, and the change is lost if
        // the activity is later restored.
        ft.replace(R.id.container, fragment).addToBackStack("order_fragment").commitAllowingStateLoss();
    }

    private void onAddCardButtonClicked(View view) {
        addCard();
    }

    private void onGetMoneyButtonClicked(View view) {
        showGetMoneyDialog();
    }

    private void deleteCard(DialogInterface dialog, int button) {
        // Index 0 is the only item showCardMenu lists, the delete entry; any other index does
        // nothing.
        switch (button) {
            // First menu item ("delete") clicked
            case 0: {
                // The server is told first, with the account id parsed as an Integer, so the id
                // must be decimal digits; then the local copy is removed and refreshCard switches
                // to the empty view.
                SocketManager.getInstance().deletePaymentCard(Integer.valueOf(account.getId()));
                cardRepository.removeCard(account.getId());
                refreshCard();
                dialog.dismiss();
                break;
            }
        }
    }

    /**
     * The button index is ignored because this listener is attached only to the positive button.
     */
    private void confirmGetMoney(DialogInterface dialog, int button) {
        requestMoney();
    }

    private void requestMoney() {
        String amount = amountEdit.getText().toString();
        // Entries shorter than two characters are refused before parsing, so "7" shows the minimum
        // message; longer entries are parsed as a double and must be at least 50, so "49" is
        // refused while "50" or "120.5" is sent.
        if (amount.length() > 1) {
            double realAmount = Double.parseDouble(amount);

            if (!(realAmount < 50)) {
                Toast.makeText(getActivity(), R.string.get_money_success, Toast.LENGTH_SHORT).show();
                // The success toast is shown before the withdrawal request is sent, so it does not
                // depend on the result.
                SocketManager.getInstance().withdrawMoney(realAmount, Integer.valueOf(account.getId()));
            } else {
                Toast.makeText(getActivity(), R.string.get_money_message_min, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.get_money_message_min, Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshCard() {

        // A null card means none is saved for this account and selects the empty layout; otherwise
        // the card view is filled and the withdraw button shown.
        Card card = cardRepository.getCard(account.getId());
        if (card != null) {
            emptyContainer.setVisibility(View.GONE);
            getMoneyButton.setVisibility(View.VISIBLE);
            cardContainer.setVisibility(View.VISIBLE);
            cardNumberView.setText(card.getCardNumber());
            cardTypeView.setText(card.getCardType().toLowerCase());
            cardTypeView.setText(card.getCardType().toLowerCase());
            // Only MASTERCARD and VISA set a logo; other names, including the empty one
            // AddCardFragment saves for unmapped types, keep whatever image cardLogo already has.
            switch (card.getCardType()) {
                case "MASTERCARD":
                    cardLogo.setImageResource(R.drawable.ic_mastercard);
                    break;
                case "VISA":
                    cardLogo.setImageResource(R.drawable.ic_visa);
                    break;
                default:
                    break;
            }
        } else {
            getMoneyButton.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            cardContainer.setVisibility(View.GONE);
        }
    }

    private void addCard() {
        openAddCardFragment();
    }

    private void showCardMenu() {
        // The list has one entry, so its index 0 is what deleteCard matches.
        ArrayList<String> actions = new ArrayList<>();
        actions.add(getString(R.string.delete));

        // Create the builder
        androidx.appcompat.app.AlertDialog.Builder builder;

        // Only the light theme id picks the light dialog style; every other theme id gets the dark
        // one.
        if (cardRepository.getThemeId() == R.style.Taxoid_Theme_Light) {
            // Light theme
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            // Dark theme
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }

        builder.setItems(Utils.toStringArray(actions), new CardDeleteListener(this));
        builder.show();
    }

    private void showGetMoneyDialog() {

        // Create the builder
        androidx.appcompat.app.AlertDialog.Builder builder;

        if (cardRepository.getThemeId() == R.style.Taxoid_Theme_Light) {
            // Light theme
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog);
        } else {
            // Dark theme
            builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyRounded_MaterialComponents_MaterialAlertDialog_Dark);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated anew on each show with no parent, so amountEdit always points at the field of
        // the newest dialog.
        View dialogLayout = inflater.inflate(R.layout.get_money_dialog, null);
        amountEdit = dialogLayout.findViewById(R.id.get_money_edit_text);

        builder.setView(dialogLayout)
                .setPositiveButton(R.string.send_title, new CardActionListener(this))
                .setNegativeButton(R.string.cancel, CardsFragment::onDialogCancel);
        builder.show();
    }

    public void setAccount(Account account) {
        this.account = account;
        // Stores the account in a new arguments bundle, which replaces any earlier arguments, so
        // that onCreateView and a rebuilt fragment can read it.
        Bundle arguments = new Bundle();
        arguments.putSerializable("account", account);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_cards, container, false);
        // A fragment that the system rebuilds (a turn of the phone) gets the account back from
        // its arguments.
        account = (Account) getArguments().getSerializable("account");

        // The title is the cards title, then " - ", then service name and callsign joined by ':'.
        String title = getActivity().getString(R.string.cards_list_title) + " - " + account.getServiceName() + ':' + account.getCallsign();
        ((PaymentActivity) getActivity()).setScreenTitle(title);

        cardTypeView = root.findViewById(R.id.card_type);
        cardNumberView = root.findViewById(R.id.card_number);
        cardLogo = root.findViewById(R.id.card_logo);
        cardContainer = root.findViewById(R.id.card_container);
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCardMenu();
            }
        });

        addCardButton = root.findViewById(R.id.add_card_button);
        // CardActionListener's view click opens the add-card screen, while CardDeleteListener's
        // view click below opens the withdrawal dialog.
        addCardButton.setOnClickListener(new CardActionListener(this));

        getMoneyButton = root.findViewById(R.id.get_money_button);
        getMoneyButton.setOnClickListener(new CardDeleteListener(this));

        emptyContainer = root.findViewById(R.id.add_card_container);

        // Runs after every view is bound because it shows and hides them; it runs again on return
        // from AddCardFragment because the view is rebuilt then.
        refreshCard();

        Analytics.ScreenEvents.logStartCardsScreen();

        return root;
    }
}

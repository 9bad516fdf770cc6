// Stand-in for the Cloudipsp payment SDK's CardInputLayout: a FrameLayout (inflatable from a
// layout) around the card edits, which checks what was typed into them.
package com.cloudipsp.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Calendar;

public class CardInputLayout extends FrameLayout {

    public interface ConfirmationErrorHandler {
        void onCardInputErrorClear(CardInputLayout view, EditText editText);

        void onCardInputErrorCatched(CardInputLayout view, EditText editText, String error);
    }

    public CardInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the error of every edit, then checks number (digits, 12 to 19 of them, Luhn
     * checksum), month (1 to 12), year (two digits, not before this year), that the month has not
     * passed, and CVV (3 or 4 digits). The first bad field is reported and null returned;
     * otherwise the card.
     */
    public Card confirm(ConfirmationErrorHandler handler) {
        EditText numberEdit = require(CardNumberEdit.class);
        EditText mmEdit = require(CardExpMmEdit.class);
        EditText yyEdit = require(CardExpYyEdit.class);
        EditText cvvEdit = require(CardCvvEdit.class);
        for (EditText edit : new EditText[]{numberEdit, mmEdit, yyEdit, cvvEdit}) {
            handler.onCardInputErrorClear(this, edit);
        }

        String number = numberEdit.getText().toString().replaceAll("[ -]", "");
        if (!number.matches("[0-9]{12,19}") || !luhn(number)) {
            handler.onCardInputErrorCatched(this, numberEdit, "Invalid card number");
            return null;
        }
        String mmText = mmEdit.getText().toString().trim();
        int mm = mmText.matches("[0-9]{1,2}") ? Integer.parseInt(mmText) : 0;
        if (mm < 1 || mm > 12) {
            handler.onCardInputErrorCatched(this, mmEdit, "Invalid expiry month");
            return null;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        String yyText = yyEdit.getText().toString().trim();
        int year = yyText.matches("[0-9]{2}") ? 2000 + Integer.parseInt(yyText) : 0;
        if (year < thisYear) {
            handler.onCardInputErrorCatched(this, yyEdit, "Invalid expiry year");
            return null;
        }
        if (year == thisYear && mm < now.get(Calendar.MONTH) + 1) {
            handler.onCardInputErrorCatched(this, mmEdit, "The card has expired");
            return null;
        }
        String cvv = cvvEdit.getText().toString().trim();
        if (!cvv.matches("[0-9]{3,4}")) {
            handler.onCardInputErrorCatched(this, cvvEdit, "Invalid CVV");
            return null;
        }
        return new Card(number, mm, year % 100, cvv);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private EditText require(Class<? extends EditText> type) {
        EditText edit = find(this, type);
        if (edit == null) {
            throw new IllegalStateException("CardInputLayout holds no " + type.getSimpleName());
        }
        return edit;
    }

    private static EditText find(View view, Class<? extends EditText> type) {
        if (type.isInstance(view)) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A small "loading" dialog without a title: the caller's progress view (set with setCustomView)
 * beside a message. Made through {@link Builder}, themed by the builder's context.
 */
public final class LoadingDialog extends AppCompatDialog {
    private final FrameLayout customViewSlot;
    private final TextView messageView;

    private LoadingDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        customViewSlot = new FrameLayout(getContext());
        content.addView(customViewSlot, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(getContext());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.setMarginStart(padding);
        content.addView(messageView, messageParams);

        setContentView(content);
    }

    /**
     * Puts the view (e.g. a progress bar) in front of the message, replacing any earlier one.
     */
    public void setCustomView(View view) {
        customViewSlot.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            customViewSlot.addView(view);
        }
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            return new LoadingDialog(context);
        }
    }
}

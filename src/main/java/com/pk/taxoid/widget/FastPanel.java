/*
 * A panel that slides in to show the current address and order count, with filter controls whose
 * auto-lock checkbox and radius field read from and write to the shared AppSettings singleton.
 * setUp must run before open or close, because it finds the child views those methods use. The
 * constructor only loads the animations and arrow images and hides the panel. open shows the
 * panel, points the arrows up and copies the settings into the controls. close points the arrows
 * down, stores the radius if filtering is on and hides the soft keyboard, then hides the panel at
 * once or lets onAnimationEnd set GONE when the hide animation finishes.
 */
package com.pk.taxoid.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pk.taxoid.R;
import com.pk.taxoid.fragments.dialogs.WarningDialog;
import com.pk.taxoid.app.Application;
import com.pk.taxoid.app.AppSettings;
import com.pk.taxoid.controllers.PanelController;

public final class FastPanel extends RelativeLayout implements Animation.AnimationListener{

    private AppSettings settings = AppSettings.getInstance();

    /**
     * Set true by open and false by close; onAnimationEnd reads it to decide whether a finished
     * animation should hide the panel.
     */
    private boolean opened;
    private Animation openAnimation;
    private Animation hideAnimation;
    private TextView autoLockStatus;
    private TextView currentAddress;
    private TextView filterTypeView;
    private TextView ordersCountView;
    private ImageView firstArrow;
    private ImageView secondArrow;
    private LimitedEditText radiusEdit;
    private CheckBox autoLockBox;
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;

    /**
     * The checkbox has already toggled itself when this runs. Enabling is therefore held back
     * until the user confirms the warning dialog, whose listener checks the box, shows the status
     * text, enables the radius field and stores the flag. Disabling takes effect at once.
     */
    private void onAutoLockClick(View v){
        if(!settings.isAutoLockEnabled()){
            // The box stays unchecked until confirmation, so dismissing the dialog leaves
            // auto-lock off.
            autoLockBox.setChecked(false);
            WarningDialog warningDialog = new WarningDialog();
            warningDialog.setMessage(R.string.filter_auto_lock_warning_message);
            warningDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    autoLockStatus.setText(R.string.auto_lock_enabled);
                    autoLockStatus.setVisibility(VISIBLE);
                    autoLockBox.setChecked(true);
                    radiusEdit.setEnabled(true);
                    settings.setAutoLockEnabled(true);
                }
            });
            // The cast requires the panel's context to be an Activity.
            warningDialog.show(((Activity)getContext()).getFragmentManager(),"warning_dialog");
        }
        else{
            autoLockStatus.setVisibility(INVISIBLE);
            radiusEdit.setEnabled(false);
            settings.setAutoLockEnabled(false);
        }
    }

    private void onSettingsClick(View view){
        // Closing first stores the radius before the settings panel is shown.
        close(true);
        PanelController.showSettings(true);

    }

    public FastPanel(Context context, AttributeSet attrs) {
        // Passes a default style attribute so styling supplied by the theme applies.
        super(context, attrs, R.attr.fastPanelStyle);
        openAnimation = AnimationUtils.loadAnimation(context, R.anim.open_panel);
        openAnimation.setAnimationListener(this);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_panel);
        hideAnimation.setAnimationListener(this);
        arrowUpDrawable = getResources().getDrawable(R.drawable.arrow_up);
        arrowDownDrawable = getResources().getDrawable(R.drawable.arrow_down);
        // Stays hidden until open is called.
        setVisibility(GONE);
    }

    public void open(boolean needAnimation){
        setVisibility(VISIBLE);
        // Without animation the panel appears at once; the controls are filled in either way.
        if(needAnimation)
            startAnimation(openAnimation);
        firstArrow.setImageDrawable(arrowUpDrawable);
        secondArrow.setImageDrawable(arrowUpDrawable);
        // When filtering is off, both controls are disabled, but the checkbox still shows the
        // stored auto-lock state.
        autoLockBox.setEnabled(settings.isFilterEnabled());
        autoLockBox.setChecked(settings.isAutoLockEnabled());
        radiusEdit.setEnabled(settings.isFilterEnabled());
        radiusEdit.setValue(settings.getFilterRadius());
        // Filter type 0 shows the radius label; any other value shows the way label.
        if(settings.getFilterType() == 0)
            filterTypeView.setText(R.string.filter_by_radius);
        else
            filterTypeView.setText(R.string.filter_by_way);
        opened = true;
    }

    public  boolean isOpen(){
        return  opened;
    }

    public void close(boolean needAnimation){
        // With animation the panel stays VISIBLE until onAnimationEnd sees opened as false;
        // without it, the panel goes GONE now.
        if(needAnimation)
            startAnimation(hideAnimation);
        else
            setVisibility(GONE);
        firstArrow.setImageDrawable(arrowDownDrawable);
        secondArrow.setImageDrawable(arrowDownDrawable);
        // The radius is saved only while filtering is enabled, which is also the only time open
        // leaves the field editable.
        if(settings.isFilterEnabled())
            settings.setFilterRadius(radiusEdit.getValue());
        InputMethodManager inputMethodManager = Application.getInputMethodManager();
        // Hides the keyboard, which the radius field may have opened.
        if(inputMethodManager.isActive())
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        opened = false;
    }

    //Slide animation handler
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both animations report here; after the open animation opened is true, so the panel stays
        // visible.
        if(!opened)
            setVisibility(GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void setAutoLockVisibility(boolean isVisible){
        // INVISIBLE rather than GONE keeps the status text's space in the layout.
        autoLockStatus.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public void setCurAddress(String address){
        currentAddress.setText(address);
    }

    public void setOrdersCount(int count){
        // For example, a count of 5 shows "(5)".
        ordersCountView.setText("(" + String.valueOf(count) + ")");
    }

    /**
     * The settings button, filter label, radius field and checkbox are looked up inside this
     * panel, but the status, address, count and arrow views are looked up inside v, so v must
     * contain them. The light theme gets the dark text colour; other themes get the other colour,
     * and only then is the radius field recoloured too.
     */
    public void setUp(View v){
        ImageButton settingsButton = (ImageButton)findViewById(R.id.settings_button);
        filterTypeView = (TextView) findViewById(R.id.type_of_filtering);
        radiusEdit = (LimitedEditText)findViewById(R.id.radius_edit_text);
        autoLockBox = (CheckBox)findViewById(R.id.auto_lock);
        if(settings.getThemeId() == R.style.Taxoid_Theme_Light){
            autoLockBox.setTextColor(getContext().getResources().getColor(R.color.check_box_text_color_dark));
            filterTypeView.setTextColor(getContext().getResources().getColor(R.color.check_box_text_color_dark));
        }else {
            autoLockBox.setTextColor(getContext().getResources().getColor(R.color.check_box_text_color));
            filterTypeView.setTextColor(getContext().getResources().getColor(R.color.check_box_text_color));
            radiusEdit.setTextColor(getContext().getResources().getColor(R.color.check_box_text_color));
        }
        autoLockStatus = (TextView)v.findViewById(R.id.auto_lock_status);
        currentAddress = (TextView)v.findViewById(R.id.current_address);
        ordersCountView = (TextView)v.findViewById(R.id.count_orders);
        firstArrow = (ImageView)v.findViewById(R.id.first_arrow);
        secondArrow = (ImageView)v.findViewById(R.id.second_arrow);
        // The limit is set here, before open first sets a value in the field.
        radiusEdit.setMax(settings.getMaxFilterRadius());
        if(settings.getFilterType() == 0)
            filterTypeView.setText(R.string.filter_by_radius);
        else
            filterTypeView.setText(R.string.filter_by_way);
        settingsButton.setOnClickListener((button) -> onSettingsClick(button));
        autoLockBox.setOnClickListener(checkBox -> onAutoLockClick(checkBox));
    }
}

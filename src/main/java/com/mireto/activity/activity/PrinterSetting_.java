/*
 * Binds the printer settings screen in PrinterSetting to its layout and services at runtime.
 * onCreate makes this activity's notifier current while init_ registers the activity as its
 * listener and fills the preference, yellow color, app, params builder, lead DB and print util
 * fields. It then runs super.onCreate, restores the previous notifier and inflates
 * printer_setting. Each setContentView override fires onViewChanged, which looks up the views,
 * attaches the click and check handlers and finally calls init(). IntentBuilder_ launches the
 * screen from a Context or a support Fragment.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mireto.activity.R;
import com.mireto.activity.XApp_;
import com.mireto.activity.comp.PrintUtil_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrinterSetting_
    extends PrinterSetting
    implements HasViews, OnViewChangedListener
{

    /**
     * Has this activity as its only registered listener, so every notifyViewChanged call below
     * leads back to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so the registerOnViewChangedListener
        // call inside init_ attaches to this activity's notifier; the previous one is put back
        // once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields are already set when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields stay null until this call, because inflating the layout is what triggers
        // onViewChanged and with it init().
        setContentView(R.layout.printer_setting);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look views up through HasViews; findViewById returns null for an id
        // missing from the layout, which is why the handlers below are null-guarded.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resolved once into a packed color int, so later code uses the value directly rather than
        // the resource id.
        yellow = ContextCompat.getColor(this, R.color.yellow);
        app = XApp_.getInstance();
        paramsBuilder = ParamsBuilder_.getInstance_(this);
        leadDB = LeadDB_.getInstance_(this);
        printUtil = PrintUtil_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout so the lookups see the new views;
        // every setContentView call rebinds the fields and runs init() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PrinterSetting_.IntentBuilder_ intent(Context context) {
        return new PrinterSetting_.IntentBuilder_(context);
    }

    public static PrinterSetting_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PrinterSetting_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigned even when null; only handler attachment is guarded, so a missing id leaves its
        // field null.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        root = hasViews.internalFindViewById(R.id.root);
        enable_printer_chk = hasViews.internalFindViewById(R.id.enable_printer_chk);
        auto_print_chk = hasViews.internalFindViewById(R.id.auto_print_chk);
        print_blank_chk = hasViews.internalFindViewById(R.id.print_blank_chk);
        print_qrcode_chk = hasViews.internalFindViewById(R.id.print_qrcode_chk);
        txtPrintTypeSel = hasViews.internalFindViewById(R.id.txtPrintTypeSel);
        // These four views are used only to attach click handlers and are not kept in fields.
        View view_printType = hasViews.internalFindViewById(R.id.printType);
        View view_sync_btn = hasViews.internalFindViewById(R.id.sync_btn);
        View view_print_all_tw = hasViews.internalFindViewById(R.id.print_all_tw);
        View view_print_range_tw = hasViews.internalFindViewById(R.id.print_range_tw);
        if (view_printType != null) {
            view_printType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    printType();
                }
            });
        }
        if (view_sync_btn != null) {
            view_sync_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    sync_btn();
                }
            });
        }
        if (view_print_all_tw != null) {
            view_print_all_tw.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    print_all_tw();
                }
            });
        }
        if (view_print_range_tw != null) {
            view_print_range_tw.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    print_range_tw();
                }
            });
        }
        // Handlers are attached before init() runs, so any setChecked call made in init() also
        // fires onPrinterEnabled and the other check callbacks.
        if (enable_printer_chk!= null) {
            enable_printer_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    onPrinterEnabled(compoundButton, checked);
                }
            });
        }
        if (auto_print_chk!= null) {
            auto_print_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    onAutoPrint(compoundButton, checked);
                }
            });
        }
        if (print_blank_chk!= null) {
            print_blank_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    onPrintBlank(compoundButton, checked);
                }
            });
        }
        if (print_qrcode_chk!= null) {
            print_qrcode_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    onPrintQRCode(compoundButton, checked);
                }
            });
        }
        // Called last so init() can rely on every field and listener above being in place.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled here and returns true so the default handling in super
        // is skipped.
        if (item.getItemId() == android.R.id.home) {
            onBackPressOption();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the launch intent for this screen; startForResult picks the launcher from how the
     * builder was created.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PrinterSetting_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PrinterSetting_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is the intent's context, and the fragment itself is
            // kept so the result is delivered to the fragment.
            super(fragment.getActivity(), PrinterSetting_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an Activity context with lastOptions; any other context starts
            // the screen without a result, so requestCode is dropped in that case.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

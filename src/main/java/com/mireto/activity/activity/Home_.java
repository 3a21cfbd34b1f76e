/*
 * Subclass of Home that supplies its wiring. It creates the preference and singleton
 * collaborators, registers six broadcast receivers, binds views once a layout is set, and routes
 * menu items and activity results to Home's handlers. onCreate installs this activity's
 * view-change notifier while init_ and super.onCreate run. Because of that, setting the layout
 * later triggers onViewChanged, which looks up root, toolbar and tabLayout and then calls init.
 * Export callbacks are moved onto the UI thread and image export onto a background thread, while
 * IntentBuilder_ starts this activity from a Context or a support Fragment.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.mireto.activity.R;
import com.mireto.activity.db.AccountDB_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.VIPDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.processor.LeadProcessor_;
import com.mireto.activity.processor.SyncProcessor_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Home_ extends Home
    implements HasViews, OnViewChangedListener {

  /**
   * Holds the listeners registered while it is the current notifier. Each setContentView override
   * fires it, so views are looked up only after inflation.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Each filter and receiver pair below maps one broadcast action to one Home method. The actions
   * are added and the receivers registered in init_, and all six are unregistered in onDestroy.
   */
  private final IntentFilter intentFilter1_ = new IntentFilter();

  private final BroadcastReceiver onAccountInfoReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      onAccountInfo();
    }

  };

  private final IntentFilter intentFilter2_ = new IntentFilter();

  private final BroadcastReceiver internetChangedReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      internetChanged();
    }

  };

  private final IntentFilter intentFilter3_ = new IntentFilter();

  private final BroadcastReceiver rapidChangedReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      rapidChanged();
    }

  };

  private final IntentFilter intentFilter4_ = new IntentFilter();

  private final BroadcastReceiver badgeCountChangedReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      badgeCountChanged();
    }

  };

  private final IntentFilter intentFilter5_ = new IntentFilter();

  private final BroadcastReceiver kioskModeChangedReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      kioskModeChanged();
    }

  };

  private final IntentFilter intentFilter6_ = new IntentFilter();

  private final BroadcastReceiver refreshSettingReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      refreshSetting();
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only around init_ and super.onCreate, so the listener
    // registration in init_ lands on this activity's notifier. The previous notifier is restored
    // before any layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so the fields Home relies on are already assigned when
    // Home's own onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout fires notifyViewChanged, which calls onViewChanged and so binds the views
    // and then runs init.
    setContentView(R.layout.act_home);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * Receivers are registered here, during onCreate, and must stay paired with the unregister calls
   * in onDestroy. Android throws IllegalArgumentException when unregistering a receiver that was
   * never registered.
   */
  private void init_(Bundle savedInstanceState) {
    pref = new CPref_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    paramsBuilder = ParamsBuilder_.getInstance_(this);
    leadDB = LeadDB_.getInstance_(this);
    leadProcessor = LeadProcessor_.getInstance_(this);
    accountDB = AccountDB_.getInstance_(this);
    syncProcessor = SyncProcessor_.getInstance_(this);
    vipdb = VIPDB_.getInstance_(this);
    // Only broadcasts whose action equals one of these strings reach the matching handler, so a
    // changed string silently disconnects that handler.
    intentFilter1_.addAction("XC_ACCOUNT_INFO_COMPLETE");
    intentFilter2_.addAction("XC_INTERNET_STATUS");
    intentFilter3_.addAction("XC_RAPID_STATUS");
    intentFilter4_.addAction("XC_COUNT_STATUS");
    intentFilter5_.addAction("XC_KIOSK_STATUS");
    intentFilter6_.addAction("Setting_changes");
    registerReceiver(onAccountInfoReceiver_, intentFilter1_);
    registerReceiver(internetChangedReceiver_, intentFilter2_);
    registerReceiver(rapidChangedReceiver_, intentFilter3_);
    registerReceiver(badgeCountChangedReceiver_, intentFilter4_);
    registerReceiver(kioskModeChangedReceiver_, intentFilter5_);
    registerReceiver(refreshSettingReceiver_, intentFilter6_);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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

  public static Home_.IntentBuilder_ intent(Context context) {
    return new Home_.IntentBuilder_(context);
  }

  public static Home_.IntentBuilder_ intent(Fragment supportFragment) {
    return new Home_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Views can only be found once a layout exists, and init runs last so that it can use root,
    // toolbar and tabLayout.
    root = hasViews.internalFindViewById(R.id.root);
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    tabLayout = hasViews.internalFindViewById(R.id.tabLayout);
    init();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_home, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up, settings and images items go to Home handlers and are reported as consumed. Any
    // other item falls through to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressOption();
        return true;
      case R.id.action_settings:
        settingMenu();
        return true;
      case R.id.action_images:
        imageMenu();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(onAccountInfoReceiver_);
    unregisterReceiver(internetChangedReceiver_);
    unregisterReceiver(rapidChangedReceiver_);
    unregisterReceiver(badgeCountChangedReceiver_);
    unregisterReceiver(kioskModeChangedReceiver_);
    unregisterReceiver(refreshSettingReceiver_);
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Results are dispatched on Home's request-code constants after the superclass has seen them.
    // A code that matches no case is ignored.
    switch (requestCode) {
      case REQUEST_LEAD_DRAWING:
        OnLeadDrawingResult(resultCode, intent);
        break;
      case REQUEST_SCANNER:
        onScannerResult(resultCode, intent);
        break;
      case REQUEST_QUALIFIER:
        onQualifierResult(resultCode, intent);
        break;
      case REQUEST_ADMIN:
        onAdminResult();
        break;
      case REQUEST_CHECK_SETTINGS:
        ResolutionForResult();
        break;
    }
  }

  @Override
  void failExport(final String msg) {
    // Posts Home's handler with no delay, so it runs on the UI thread whichever thread calls
    // failExport.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        Home_.super.failExport(msg);
      }
    }, 0L);
  }

  @Override
  void successExport() {
    // As with failExport, Home's handler is moved onto the UI thread regardless of the calling
    // thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        Home_.super.successExport();
      }
    }, 0L);
  }

  @Override
  void generateExportImage() {
    // Home's export-image work runs as a BackgroundExecutor task. Any throwable is passed to the
    // default uncaught-exception handler rather than ending silently inside the task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          Home_.super.generateExportImage();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<Home_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, Home_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), Home_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * Starting from a fragment delivers the result to that fragment. From an Activity context, the
     * result goes to that activity, together with any options set on the builder. Any other
     * context can only start the activity plainly, so no result returns and requestCode goes
     * unused.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_ != null) {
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

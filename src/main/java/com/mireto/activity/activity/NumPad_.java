/*
 * Extends NumPad with view binding and dependency setup. onCreate installs a per-instance change
 * notifier, fills pref and paramsBuilder, then sets the numpad layout. Each setContentView call
 * then notifies onViewChanged, which looks up the badge and root views, wires every digit, clear,
 * done and cancel button to the matching NumPad method, and finally calls init(). The static
 * intent() factories return IntentBuilder_, which launches this activity from a Context or a
 * support Fragment and sends startForResult to whichever one can receive the result.
 */
package com.mireto.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.mireto.activity.R;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NumPad_
  extends NumPad
  implements HasViews, OnViewChangedListener
{

  /**
   * Collects the listeners registered during init_; it is the global notifier only during
   * onCreate's setup, and the setContentView overrides fire it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping first makes registerOnViewChangedListener in init_ attach this activity to
    // onViewChangedNotifier_ rather than to whatever notifier was current; the previous one is put
    // back after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // pref and paramsBuilder are assigned before super.onCreate, so NumPad's own onCreate can
    // already use them.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the notifier is restored; the override below calls notifyViewChanged, which
    // triggers onViewChanged and so init().
    setContentView(R.layout.numpad);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    this.pref = new CPref_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.paramsBuilder = ParamsBuilder_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each overload notifies only after the layout is in place, so views are looked up again and
    // listeners re-attached whenever the content is replaced.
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

  public static NumPad_.IntentBuilder_ intent(Context context) {
    return new NumPad_.IntentBuilder_(context);
  }

  public static NumPad_.IntentBuilder_ intent(Fragment supportFragment) {
    return new NumPad_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Lookups go through internalFindViewById, which is this activity's findViewById; an id
    // missing from the current layout yields null.
    badge_tw = hasViews.internalFindViewById(R.id.badge_tw);
    root = hasViews.internalFindViewById(R.id.root);
    View view_one_btn = hasViews.internalFindViewById(R.id.one_btn);
    View view_two_btn = hasViews.internalFindViewById(R.id.two_btn);
    View view_three_btn = hasViews.internalFindViewById(R.id.three_btn);
    View view_four_btn = hasViews.internalFindViewById(R.id.four_btn);
    View view_five_btn = hasViews.internalFindViewById(R.id.five_btn);
    View view_six_btn = hasViews.internalFindViewById(R.id.six_btn);
    View view_seven_btn = hasViews.internalFindViewById(R.id.seven_btn);
    View view_eight_btn = hasViews.internalFindViewById(R.id.eight_btn);
    View view_nine_btn = hasViews.internalFindViewById(R.id.nine_btn);
    View view_zero_btn = hasViews.internalFindViewById(R.id.zero_btn);
    View view_clear_one = hasViews.internalFindViewById(R.id.clear_one);
    View view_clear_all = hasViews.internalFindViewById(R.id.clear_all);
    View view_done_btn = hasViews.internalFindViewById(R.id.done_btn);
    View view_cancel_btn = hasViews.internalFindViewById(R.id.cancel_btn);
    // Because of the null checks, a layout without one of these buttons just gets no handler for
    // it instead of throwing; each listener forwards to the NumPad method of the same name.
    if (view_one_btn!= null) {
      view_one_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.one_btn();
        }
      }
      );
    }
    if (view_two_btn!= null) {
      view_two_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.two_btn();
        }
      }
      );
    }
    if (view_three_btn!= null) {
      view_three_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.three_btn();
        }
      }
      );
    }
    if (view_four_btn!= null) {
      view_four_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.four_btn();
        }
      }
      );
    }
    if (view_five_btn!= null) {
      view_five_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.five_btn();
        }
      }
      );
    }
    if (view_six_btn!= null) {
      view_six_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.six_btn();
        }
      }
      );
    }
    if (view_seven_btn!= null) {
      view_seven_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.seven_btn();
        }
      }
      );
    }
    if (view_eight_btn!= null) {
      view_eight_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.eight_btn();
        }
      }
      );
    }
    if (view_nine_btn!= null) {
      view_nine_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.nine_btn();
        }
      }
      );
    }
    if (view_zero_btn!= null) {
      view_zero_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.zero_btn();
        }
      }
      );
    }
    if (view_clear_one!= null) {
      view_clear_one.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.clear_one();
        }
      }
      );
    }
    if (view_clear_all!= null) {
      view_clear_all.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.clear_all();
        }
      }
      );
    }
    if (view_done_btn!= null) {
      view_done_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.done_btn();
        }
      }
      );
    }
    if (view_cancel_btn!= null) {
      view_cancel_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumPad_.this.cancel_btn();
        }
      }
      );
    }
    // Called last, after badge_tw, root and all click listeners are set, so init can rely on them.
    init();
  }

  @Override
  public  boolean onOptionsItemSelected(MenuItem item){
    // The toolbar's home/up item goes to onBackPressOption and is consumed by returning true;
    // every other item falls through to the superclass.
    if ((item.getItemId()== android.R.id.home)){
      onBackPressOption();
      return true;
    }
    return super.onOptionsItemSelected(item);

  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<NumPad_.IntentBuilder_> {

    /**
     * Set only by the Fragment constructor; when present, the launch goes through that fragment so
     * its onActivityResult gets the result.
     */
    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, NumPad_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The context comes from the fragment's current host activity, and the fragment itself is
      // kept so startForResult can target it.
      super(fragment.getActivity(), NumPad_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // There are three paths. A fragment starts the activity itself. An Activity context uses
      // ActivityCompat, passing any options held in lastOptions. Any other context, such as an
      // application context, falls back to startActivity, which drops requestCode, so no result
      // comes back.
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

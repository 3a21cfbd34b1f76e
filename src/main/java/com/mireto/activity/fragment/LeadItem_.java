/*
 * Extends the lead detail fragment with its lifecycle wiring. onCreate fills the collaborator
 * fields and reads the Lead argument, and onCreateView supplies the lead_detail_item layout when
 * the parent returns none. onViewCreated then fires a view-changed notice that binds the view
 * fields and click handlers before calling init. The order matters because the handlers and init
 * use fields that exist only after those steps. onDestroyView drops the held views,
 * onActivityResult routes each request code to a handler, and the nested builder packs a Lead into
 * the arguments that onCreate reads back.
 */
package com.mireto.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mireto.activity.R;
import com.mireto.activity.adapter.AttachmentAdapter_;
import com.mireto.activity.adapter.RecentLeadAdapter_;
import com.mireto.activity.comp.PrintUtil_;
import com.mireto.activity.db.EmailTemplateDB_;
import com.mireto.activity.db.ForwardLeadDB_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LogsDB_;
import com.mireto.activity.db.QualifierDB_;
import com.mireto.activity.db.VIPDB_;
import com.mireto.activity.model.Lead;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.processor.LeadRefreshProcessor_;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.widgets.CIconView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so onViewChanged can look views up through internalFindViewById, and
 * OnViewChangedListener so it is told once the content view exists.
 */
public final class LeadItem_ extends LeadItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key for the lead; the builder and injectFragmentArguments_ both use the same
     * literal "OBJECT", so all three must stay equal for the lead to round-trip.
     */
    public final static String LEAD_ARG = "OBJECT";
    /**
     * Per-instance notifier: onCreate makes it the current one so init_ can register this fragment
     * on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout, set in onCreateView and cleared in onDestroyView, so it is null
     * outside that window.
     */
    private View contentView_;

    public LeadItem_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one only for the duration of init_, so the
        // registration inside init_ lands on it; the previous notifier is put back at the end so
        // the swap does not last past this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the parent's onCreate already sees the preferences,
        // the lead argument and the database and adapter instances.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookup used by onViewChanged; it returns null before onCreateView, after onDestroyView, and
     * for any id the layout lacks, which is why each listener binding checks for null.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        } else {
            return (T) contentView_.findViewById(id);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The parent gets the first chance to supply a view; the lead_detail_item layout is
        // inflated only when it returns null, with attachToRoot false because the fragment manager
        // adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, bundle);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lead_detail_item, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        // The bound view fields are cleared after the parent has run, so a fragment that outlives
        // its view keeps no reference to the old hierarchy; code reaching these fields later must
        // expect null until onViewChanged binds them again.
        super.onDestroyView();
        contentView_ = null;
        root = null;
        sr_no_tw = null;
        scan_time_tw = null;
        vip_tw = null;
        title_tw = null;
        street_tw = null;
        street2_tw = null;
        address_tw = null;
        phone_tw = null;
        email_tw = null;
        image_gallery_tw = null;
        print_tw = null;
        expand_tw = null;
        rate_icon = null;
        badge_tw = null;
        name_tw = null;
        company_tw = null;
        note_tw = null;
        rate_tw = null;
        lead_detail_container = null;
        notes_container = null;
        recent_lead_container = null;
        attachment_container = null;
        lr_container = null;
        offline_container = null;
        send_followup_tick = null;
        image_gallery_tick = null;
        survey_qualifiers_tick = null;
        notes_tick = null;
        forward_lead_tick = null;
        send_literature_tick = null;
        refresh_lead_btn = null;
        expand_container = null;
        recent_list = null;
        attachment_list = null;
    }

    private void init_(Bundle bundle) {
        // Fills the non-view collaborators: preferences, two color selectors from resources, the
        // lead argument, and instances from each getInstance_ factory, all with the activity as
        // context.
        pref = new CPref_(getActivity());
        // Registers on whatever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_, so the later notifyViewChanged reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gray_icon_text_selector = ContextCompat.getColorStateList(getActivity(), R.color.gray_icon_text_selector);
        yellow_icon_text_selector = ContextCompat.getColorStateList(getActivity(), R.color.yellow_icon_text_selector);
        // Reads the lead before the adapters and databases are fetched; lead keeps its prior value
        // when there are no arguments or the key is absent.
        injectFragmentArguments_();
        recentLeadAdapter = RecentLeadAdapter_.getInstance_(getActivity());
        attachmentAdapter = AttachmentAdapter_.getInstance_(getActivity());
        qualifierDB = QualifierDB_.getInstance_(getActivity());
        emailTemplateDB = EmailTemplateDB_.getInstance_(getActivity());
        forwardLeadDB = ForwardLeadDB_.getInstance_(getActivity());
        leadDB = LeadDB_.getInstance_(getActivity());
        paramsBuilder = ParamsBuilder_.getInstance_(getActivity());
        printUtil = PrintUtil_.getInstance_(getActivity());
        vipdb = VIPDB_.getInstance_(getActivity());
        leadRefreshProcessor = LeadRefreshProcessor_.getInstance_(getActivity());
        logsDB = LogsDB_.getInstance_(getActivity());
    }

    /**
     * Runs after onCreateView has returned, so contentView_ is set and the lookups made in
     * onViewChanged can find the views.
     */
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with its lead, as in builder().lead(lead).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Binds each view field by id, then attaches click handlers that forward to the parent's
     * methods of the same names; a view missing from the layout stays null and gets no handler.
     */
    public void onViewChanged(HasViews hasViews) {
        root = (ScrollView) hasViews.internalFindViewById(R.id.root);
        sr_no_tw = (TextView) hasViews.internalFindViewById(R.id.sr_no_tw);
        scan_time_tw = (TextView) hasViews.internalFindViewById(R.id.scan_time_tw);
        vip_tw = (TextView) hasViews.internalFindViewById(R.id.vip_tw);
        title_tw = (TextView) hasViews.internalFindViewById(R.id.title_tw);
        street_tw = (TextView) hasViews.internalFindViewById(R.id.street_tw);
        street2_tw = (TextView) hasViews.internalFindViewById(R.id.street2_tw);
        address_tw = (TextView) hasViews.internalFindViewById(R.id.address_tw);
        phone_tw = (TextView) hasViews.internalFindViewById(R.id.phone_tw);
        email_tw = (TextView) hasViews.internalFindViewById(R.id.email_tw);
        image_gallery_tw = (TextView) hasViews.internalFindViewById(R.id.image_gallery_tw);
        print_tw = (CIconView) hasViews.internalFindViewById(R.id.print_tw);
        expand_tw = (CIconView) hasViews.internalFindViewById(R.id.expand_tw);
        rate_icon = (CIconView) hasViews.internalFindViewById(R.id.rate_icon);
        badge_tw = (TextView) hasViews.internalFindViewById(R.id.badge_tw);
        name_tw = (TextView) hasViews.internalFindViewById(R.id.name_tw);
        company_tw = (TextView) hasViews.internalFindViewById(R.id.company_tw);
        note_tw = (TextView) hasViews.internalFindViewById(R.id.note_tw);
        rate_tw = (TextView) hasViews.internalFindViewById(R.id.rate_tw);
        lead_detail_container = (LinearLayout) hasViews.internalFindViewById(R.id.lead_detail_container);
        notes_container = (LinearLayout) hasViews.internalFindViewById(R.id.notes_container);
        recent_lead_container = (LinearLayout) hasViews.internalFindViewById(R.id.recent_lead_container);
        attachment_container = (LinearLayout) hasViews.internalFindViewById(R.id.attachment_container);
        lr_container = (LinearLayout) hasViews.internalFindViewById(R.id.lr_container);
        offline_container = (LinearLayout) hasViews.internalFindViewById(R.id.offline_container);
        send_followup_tick = (CIconView) hasViews.internalFindViewById(R.id.send_followup_tick);
        image_gallery_tick = (CIconView) hasViews.internalFindViewById(R.id.image_gallery_tick);
        survey_qualifiers_tick = (CIconView) hasViews.internalFindViewById(R.id.survey_qualifiers_tick);
        notes_tick = (CIconView) hasViews.internalFindViewById(R.id.notes_tick);
        forward_lead_tick = (CIconView) hasViews.internalFindViewById(R.id.forward_lead_tick);
        send_literature_tick = (CIconView) hasViews.internalFindViewById(R.id.send_literature_tick);
        refresh_lead_btn = (TextView) hasViews.internalFindViewById(R.id.refresh_lead_btn);
        expand_container = (RelativeLayout) hasViews.internalFindViewById(R.id.expand_container);
        recent_list = (RecyclerView) hasViews.internalFindViewById(R.id.recent_list);
        attachment_list = (RecyclerView) hasViews.internalFindViewById(R.id.attachment_list);
        // These ten views serve only as click targets, so they are kept in locals rather than
        // fields and are not cleared in onDestroyView.
        View rateLeadsView = hasViews.internalFindViewById(R.id.rate_leads);
        View surveyQualifiersView = hasViews.internalFindViewById(R.id.survey_qualifiers);
        View sendLiteratureView = hasViews.internalFindViewById(R.id.send_literature);
        View notesView = hasViews.internalFindViewById(R.id.notes);
        View recentScansView = hasViews.internalFindViewById(R.id.recent_scans);
        View addReminderView = hasViews.internalFindViewById(R.id.add_reminder);
        View forwardLeadView = hasViews.internalFindViewById(R.id.forward_lead);
        View sendFollowupView = hasViews.internalFindViewById(R.id.send_followup);
        View addImageView = hasViews.internalFindViewById(R.id.add_image);
        View imageGalleryView = hasViews.internalFindViewById(R.id.image_gallery);
        // Each handler ignores the clicked view and calls a method without arguments, so the
        // method alone decides what to do from the fragment's own state.
        if (expand_container != null) {
            expand_container.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    expand_container();
                }

            }
);
        }
        if (print_tw != null) {
            print_tw.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    print_tw();
                }

            }
);
        }
        if (rateLeadsView != null) {
            rateLeadsView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    rate_leads();
                }

            }
);
        }
        if (surveyQualifiersView != null) {
            surveyQualifiersView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    survey_qualifiers();
                }

            }
);
        }
        if (sendLiteratureView != null) {
            sendLiteratureView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    send_literature();
                }

            }
);
        }
        if (notesView != null) {
            notesView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    notes();
                }

            }
);
        }
        if (recentScansView != null) {
            recentScansView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    recent_scans();
                }

            }
);
        }
        if (expand_tw != null) {
            expand_tw.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    expand_tw();
                }

            }
);
        }
        if (refresh_lead_btn != null) {
            refresh_lead_btn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    refresh_lead_btn();
                }

            }
);
        }
        if (addReminderView != null) {
            addReminderView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    add_reminder();
                }

            }
);
        }
        if (forwardLeadView != null) {
            forwardLeadView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    forward_lead();
                }

            }
);
        }
        if (sendFollowupView != null) {
            sendFollowupView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    send_followup();
                }

            }
);
        }
        if (addImageView != null) {
            addImageView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    add_image();
                }

            }
);
        }
        if (imageGalleryView != null) {
            imageGalleryView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clicked) {
                    image_gallery();
                }

            }
);
        }
        // init runs last so it can rely on the fields bound and the handlers attached above.
        init();
    }

    private void injectFragmentArguments_() {
        // getArguments is null when the fragment was created without arguments; in that case no
        // lead is read.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("OBJECT")) {
                // The cast relies on the stored value being a Lead, which the builder's lead
                // method ensures.
                lead = (Lead) bundle.getSerializable("OBJECT");
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees every result first; then the request code picks a handler and unlisted
        // codes are ignored. Only addPhotoResult receives resultCode and data, so the other
        // handlers run whatever the result code, including a cancel.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CHOOSER:
                addPhotoResult(resultCode, data);
                break;

            case REQUEST_BLUETOOH:
                onBluetoothResult();
                break;

            case REQUEST_QUALIFIER:
                onQualifierResult();
                break;

            case REQUEST_LITURATURE:
                onLiteratureResult();
                break;

            case REQUEST_FORWARD_LEAD:
                // Back from the e-mail screen, which may have marked the lead forwarded.
                onLiteratureResult();
                break;

            case REQUEST_DETAIL:
                onDetailResult();
                break;

            default:
                break;
        }
    }

    /**
     * Collects arguments in the inherited args bundle and turns them into a configured fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LeadItem> {

        public LeadItem build() {
            // Creates LeadItem_ rather than the parent class so that the lifecycle wiring above
            // applies; the arguments are set here, before the fragment is attached.
            LeadItem_ item = new LeadItem_();
            item.setArguments(args);
            return item;
        }

        public FragmentBuilder_ lead(Lead lead) {
            // Lead must be Serializable for this call; a null lead is still stored under the key,
            // so injectFragmentArguments_ finds the key and assigns null.
            args.putSerializable("OBJECT", lead);
            return this;
        }
    }
}

/*
 * Renders one survey question and records the user's answers directly on its QAnswer objects. Each
 * onResume sets the title and, for type 1 questions, rebuilds the rows. They are radio rows when
 * the first answer's multiSelect is 0 and check boxes otherwise, plus a free-text field when an
 * answer's text holds the "::other::" marker. Row clicks and qualifierChanged write isSelected and
 * customText onto the shared answers. init shows or hides the error banner from a message passed
 * earlier through setErrorMessage.
 */
package com.mireto.activity.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireto.activity.R;
import com.mireto.activity.adapter.QualifierMultiAdapter;
import com.mireto.activity.adapter.QualifierSingleAdapter;
import com.mireto.activity.listeners.OnSurveyErrorListener;
import com.mireto.activity.model.QAnswer;

public class Survey
        extends BaseFragment {

    TextView title_tw;
    EditText qualifier_ed;
    LinearLayout item_container;
    RelativeLayout errorView;
    TextView txtWarning;
    com.mireto.activity.model.Qualifier qualifier;
    /**
     * The answer carrying the "::other::" marker that the free-text field edits; if several carry
     * it, the last one wins. While it is null, qualifierChanged does nothing.
     */
    QAnswer selectedText;
    QualifierMultiAdapter multiAdapter;
    QualifierSingleAdapter singleAdapter;

    OnSurveyErrorListener surveyErrorListener;
    private String errorMsg;
    /**
     * Starts true, so with no radio choice made yet, typing clears nothing.
     */
    boolean singleSetDSelected = true;

    void ciClose() {
        if (surveyErrorListener != null) {
            surveyErrorListener.onErrorViewClose();
        }
    }

    public void bind(String text) {
        txtWarning.setText(text);
    }

    public void setOnSurveyErrorListener(OnSurveyErrorListener onSurveyErrorListener) {
        this.surveyErrorListener = onSurveyErrorListener;
    }

    /**
     * Must run after the views are bound; a message set after this call only shows on the next
     * call.
     */
    void init() {
        if (errorMsg != null) {
            txtWarning.setText(errorMsg);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows on every resume from the answers' current state.
        loadQualifiers();
    }

    protected void qualifierChanged(CharSequence s, TextView textView, int before, int start, int count) {
        if (selectedText != null) {
            // Non-empty text in a shown field selects the other answer. Empty text or a hidden
            // field resets customText to the bare marker and deselects it, so the next render
            // shows the default hint.
            if (qualifier_ed.getVisibility() == View.VISIBLE && s != null && s.toString() != null && s.toString().length() > 0) {
                selectedText.customText = s.toString();
                selectedText.isSelected = true;
                // A false flag means a radio row was picked last, or shown as picked when the
                // page opened. Only the first keystroke after that clears the radio selections,
                // not every keystroke.
                if (!singleSetDSelected) {
                    singleSetDSelected = true;
                    if (qualifier.qAnswers.size() > 0) {
                        if (qualifier.qAnswers.iterator().next().multiSelect == 0) {
                            for (QAnswer qa : qualifier.qAnswers
                                    ) {
                                // Identity comparison leaves only the other answer selected.
                                qa.isSelected = qa == selectedText;
                            }

                            // Assumes child i of item_container is the row for answer i, which
                            // holds because showSurveyList adds one row per answer in iteration
                            // order.
                            for (int i = 0; i<qualifier.qAnswers.size(); i++
                                    ) {
                                RadioButton rb_choice = item_container.getChildAt(i).findViewById(R.id.rb_choice);
                                rb_choice.setChecked(false);
                            }
                        }
                    }
                }

            } else {
                selectedText.customText = "::other::";
                selectedText.isSelected = false;
            }
        }
    }

    private void loadQualifiers() {
        title_tw.setText(qualifier.text);
        if (qualifier.type == 1) {

            showSurveyList();

        }
    }

    private void showSurveyList() {
        int count = 0;
        boolean toShow = false;
        for (QAnswer qa : qualifier.qAnswers) {
            if (qa.text.indexOf("::other::") > -1) {
                selectedText = qa;
                // A customText still holding the marker means nothing was typed, so what remains
                // becomes the hint. "::other::Please specify" gives "Please specify", while a bare
                // "::other::" leaves an empty string and falls back to "Other answer".
                if (qa.customText.indexOf("::other::") > -1) {
                    String hint = qa.customText.replaceAll("::other::", "");
                    if (hint == null || hint.trim().length() == 0) {
                        hint = "Other answer";
                    }
                    this.qualifier_ed.setHint(hint);
                } else {
                    this.qualifier_ed.setText(qa.customText);
                }
                toShow = true;
            }
        }
        if (toShow) {
            this.qualifier_ed.setVisibility(View.VISIBLE);
        } else {
            this.qualifier_ed.setVisibility(View.GONE);
        }
        // Removing old rows keeps repeated onResume calls from stacking duplicates.
        if (item_container != null && item_container.getChildCount() > 0) {
            item_container.removeAllViews();
        }
        // The first answer's multiSelect decides the widget for the whole question; an empty
        // answer list takes the check-box branch and adds no rows.
        if (qualifier.qAnswers.size() > 0 && qualifier.qAnswers.iterator().next().multiSelect == 0) {
            singleAdapter = new QualifierSingleAdapter( getActivity(), qualifier.qAnswers);
            for (QAnswer qualifAnswer : qualifier.qAnswers) {
                View layout;
                //It is a single selection type(RadioButton)
                layout = singleAdapter.getView(count, null, null);
                // The tag carries the answer so the click handler can update it without an index
                // lookup.
                layout.setTag(qualifAnswer);
                // A stored selection on any answer but the free-text one marks a radio choice as
                // active, so the next keystroke must clear it.
                if (qualifAnswer.isSelected && qualifAnswer != selectedText) {
                    singleSetDSelected = false;
                }

                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        QAnswer qualifiAnswer = (QAnswer) v.getTag();
                        RadioButton rb_choice = v.findViewById(R.id.rb_choice);
                        if (!rb_choice.isChecked()) {
                            for (QAnswer qa : qualifier.qAnswers) {
                                qa.isSelected = false;
                            }
                            qualifiAnswer.isSelected = true;
                            singleAdapter.notifyDataSetChanged();

                            for (int i = 0; i<qualifier.qAnswers.size(); i++
                                 ) {
                                RadioButton radioButton = item_container.getChildAt(i).findViewById(R.id.rb_choice);
                                radioButton.setChecked(false);
                            }
                            rb_choice.setChecked(true);
                            singleSetDSelected = false;
                            // Clearing the text fires qualifierChanged with empty input, which
                            // resets the other answer's customText to the marker.
                            qualifier_ed.setText("");
                        }


                    }
                });

                item_container.addView(layout);
                count++;
            }
        } else {
            multiAdapter = new QualifierMultiAdapter(getActivity(), qualifier.qAnswers);

            for (QAnswer qualifAnswer : qualifier.qAnswers) {
                View mLayout;
                //It is a multi Selection Type (CheckBox)
                mLayout = multiAdapter.getView(count, null, null);
                mLayout.setTag(qualifAnswer);

                mLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QAnswer qualifiAnswer = (QAnswer) v.getTag();
                        CheckBox rb_choice = v.findViewById(R.id.chk_choice);

                        // The answer takes the opposite of the box's current state before the box
                        // is flipped, so both stay in step: an unchecked box becomes checked and
                        // its answer selected.
                        if (!rb_choice.isChecked()) {

                            qualifiAnswer.isSelected = true;
                        }
                        else
                        {
                            qualifiAnswer.isSelected = false;
                        }
                        rb_choice.setChecked(!rb_choice.isChecked());

                        multiAdapter.notifyDataSetChanged();
                    }
                });
                item_container.addView(mLayout);
                count++;
            }
        }

    }


    /**
     * Read only by init, so it must be set before the view is created.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMsg = errorMessage;
    }
}

/*
 * Collects sign-up details, validates them and registers the device through XMLApi.
 * create_account_btn runs isValidate, which stops at the first failing check and shows one
 * snackbar on root, then posts a registerDevice request built from the fields. On an OK response
 * it wipes the stored preferences, saves the login flag, the unique ID taken from the response
 * message, the email and the password, and opens ScanLicense_. The view fields are filled by the
 * subclass's view lookup before init() is called.
 */
package com.mireto.activity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.mireto.activity.R;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register extends Base {

    /**
     * Anchor for every snackbar shown by the validators and the request callback.
     */
    FrameLayout root;

    EditText first_name_ed;

    EditText last_name_ed;

    EditText phone_ed;

    EditText email_ed;

    EditText password_ed;

    EditText confirm_password_ed;

    Toolbar toolbar;

    /**
     * Needs the toolbar already bound; it hides the status and user name labels and shows only the
     * "Register" title with an up arrow.
     */
    void init() {
        toolbar.setTitle("");
        TextView title_tw = toolbar.findViewById(R.id.title_tw);
        title_tw.setText("Register");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the parent activity declared for this screen.
                NavUtils.navigateUpFromSameTask(Register.this);
            }
        });
    }

    /**
     * Closes this screen without sending anything.
     */
    void cancel_btn() {
        finish();
    }

    void create_account_btn() {
        // Nothing is sent unless every check passes; a failing check has already shown its own
        // message.
        if (isValidate()) {
            // The registerDevice arguments are email, password, first name, last name, phone, in
            // that order, read as the fields stand at the moment of the tap.
            new XMLApi().withContext(this)
                    .requestParams(
                            paramsBuilder
                                    .registerDevice(
                                            email_ed.getText().toString(),     //email
                                            password_ed.getText().toString(),  //password
                                            first_name_ed.getText().toString(),//first name
                                            last_name_ed.getText().toString(), //last name
                                            phone_ed.getText().toString()))    //phone
                    .parser(new BaseXmlResponse("root"))
                    .onSuccess(new XMLApi.OnSuccess() {
                        @Override
                        public void onSuccess(BaseXmlResponse response) {
                            if (Utility.isOK(response.responseType)) {
                                // The clear is applied as its own edit, so nothing from a previous
                                // account survives the values written next.
                                pref.edit().clear().apply();
                                // On success the response message carries the new unique ID, which
                                // is stored together with the email and password just entered.
                                pref.edit()
                                        .isLoggedIn().put(true)
                                        .unqieID().put(response.responseMessage)
                                        .email().put(email_ed.getText().toString())
                                        .password().put(password_ed.getText().toString())
                                        .apply();
                                // Register is not finished here, so it stays on the back stack
                                // under ScanLicense_.
                                Intent intent = new Intent(Register.this, ScanLicense_.class);
                                intent.putExtra("IS_SHOW_LOGOUT", true);
                                startActivity(intent);
                            } else {
                                // A failure message containing "DUPE" anywhere, e.g. "ERR DUPE",
                                // shows the localized user-name-in-use text; any other message is
                                // shown as the server sent it.
                                if (response != null && response.responseMessage != null && response.responseMessage.indexOf("DUPE") > -1) {
                                    messageUtil.snackBar(root,getString(R.string.user_name_in_use));
                                } else {
                                    messageUtil.snackBar(root,response.responseMessage);
                                }
                            }
                        }
                    })
                    .executePost();
        }
    }

    /**
     * Checks in order first name, last name, phone non-empty, phone numeric, phone exactly 10
     * characters, email non-empty, email format, password, confirm password, match. E.g.
     * "+15551234567" parses as a number but has 12 characters, so it stops at the length check.
     */
    boolean isValidate() {
        String valMsg = getString(R.string.all_fields_required);
        if (validateView(findViewById(R.id.first_name_ed), valMsg)) {
            if (validateView(findViewById(R.id.last_name_ed), valMsg)) {
                if (validateView(findViewById(R.id.phone_ed), valMsg)) {
                    if (validNumber(phone_ed, getString(R.string.invalid_cell_number))) {
                            if (((EditText) findViewById(R.id.phone_ed)).getText().toString().length() !=  10) {
                                messageUtil.snackBar(root,getString(R.string.invalid_cell_number));
                            } else if (validateView(findViewById(R.id.email_ed), valMsg)) {
                                if (validateEmail(email_ed, getString(R.string.invalid_email))) {
                                    if (validateView(findViewById(R.id.password_ed), valMsg)) {
                                        if (validateView(findViewById(R.id.confirm_password_ed), valMsg)) {
                                            if (confirm_password_ed.getText().toString().equals(password_ed.getText().toString())) {
                                                return true;
                                            } else {
                                                messageUtil.snackBar(root,getString(R.string.password_donot_mathch));
                                            }
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        }
        return false;
    }

    /**
     * EditText is checked first, although the TextView branch would also accept it. Text that
     * trims to empty, a null view or any exception gives false; a view that is not a TextView
     * gives false with no message.
     */
    public boolean validateView(View comp, String eMsg) {
        boolean result = false;
        try {
            if (comp instanceof EditText) {
                EditText ed = (EditText) comp;
                if ((ed.getText() == null) || (ed.getText().toString() == null) || ed.getText().toString().trim().length() <= 0) {
                    messageUtil.snackBar(root,eMsg);
                } else {
                    result = true;
                }
            } else if (comp instanceof TextView) {
                TextView ed = (TextView) comp;
                if ((ed.getText() == null) || (ed.getText().toString() == null) || ed.getText().toString().trim().length() <= 0) {
                    messageUtil.snackBar(root,eMsg);
                } else {
                    result = true;
                }
            } else if (comp == null) {
                messageUtil.snackBar(root,eMsg);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public boolean validateEmail(final View comp, String msg) {
        final String EMAIL_PATTERN = "^([0-9a-zA-Z]([-\\.\\w]*[0-9a-zA-Z])*@([0-9a-zA-Z][-\\w]*[0-9a-zA-Z]\\.)+[a-zA-Z]{2,9})$";
        // Precondition: comp must be an EditText, or the cast throws.
        EditText editTextControl = (EditText) comp;
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(editTextControl.getText().toString());
        boolean verify = matcher.matches();
        if (verify) {
            return true;
        } else {
            messageUtil.snackBar(root,msg);
            return false;

        }
    }

    /*Validate numeric value*/
    public boolean validNumber(View comp, String eMsg) {
        // Accepts any text Long.parseLong takes, including a leading sign; the untrimmed text is
        // parsed, so " 5551234567" fails. A view that is not an EditText gives false with no
        // message.
        if (comp instanceof EditText) {
            EditText ed = (EditText) comp;
            if ((ed.getText() == null) || (ed.getText().toString() == null) || ed.getText().toString().trim().length() <= 0) {
                messageUtil.snackBar(root,eMsg);
            } else {
                try {
                    Long.parseLong(ed.getText().toString());
                    return true;
                } catch (Exception e) {
                    messageUtil.snackBar(root,eMsg);
                }
            }
        }
        return false;
    }
}

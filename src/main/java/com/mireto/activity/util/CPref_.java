/*
 * Typed access over one private SharedPreferences file. Each reader method returns a field bound
 * to a key and its default, and edit() returns an editor with methods for the same keys, for
 * batched writes. Reader and editor must use the same key string, or a value written by one is not
 * read by the other. Defaults exist only on the reader side, and a read returns its default until
 * a value is stored.
 */
package com.mireto.activity.util;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The app's settings, kept in the shared preferences file "CPref". Strings default to "" and
 * flags to false, but for the two first-run tutorials, which start on.
 */
public final class CPref_
    extends SharedPreferencesHelper
{

    public CPref_(Context context) {
        // MODE_PRIVATE keeps the file to this app; every CPref_ opens it by the same name, so
        // instances made from different Contexts see the same values.
        super(context.getSharedPreferences("CPref", Context.MODE_PRIVATE));
    }

    public CPref_.CPrefEditor_ edit() {
        // Each call gives a new editor, and its changes are stored only when it is applied.
        return new CPref_.CPrefEditor_(getSharedPreferences());
    }

    public StringPrefField email() {
        // VIPProcessor reads this together with lockedLicense to tag the VIP rows it downloads.
        return stringField("email", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    /**
     * The key is stored exactly as spelled here; changing it would leave values written earlier
     * under the old key.
     */
    public StringPrefField unqieID() {
        return stringField("unqieID", "");
    }

    public StringPrefField lockedLicense() {
        return stringField("lockedLicense", "");
    }

    public StringPrefField company() {
        return stringField("company", "");
    }

    public StringPrefField showName() {
        return stringField("showName", "");
    }

    public StringPrefField terminalID() {
        return stringField("terminalID", "");
    }

    public StringPrefField printerMAC() {
        return stringField("printerMAC", "");
    }

    public BooleanPrefField isInternet() {
        // Defaults to true, as do isLiveSync, isShowInstructions and isShowSuveryTutorial; every
        // other flag starts false.
        return booleanField("isInternet", true);
    }

    public BooleanPrefField isLiveSync() {
        return booleanField("isLiveSync", true);
    }

    public BooleanPrefField isDuplicateScan() {
        return booleanField("isDuplicateScan", false);
    }

    public BooleanPrefField isKioskMode() {
        return booleanField("isKioskMode", false);
    }

    public BooleanPrefField isRapidScan() {
        return booleanField("isRapidScan", false);
    }

    public BooleanPrefField isPastShow() {
        return booleanField("isPastShow", false);
    }

    public BooleanPrefField isLROnly() {
        return booleanField("isLROnly", false);
    }

    public BooleanPrefField isPrinterEnabled() {
        return booleanField("isPrinterEnabled", false);
    }

    public BooleanPrefField isPrintBlankQualifier() {
        return booleanField("isPrintBlankQualifier", false);
    }

    public BooleanPrefField isLoggedIn() {
        return booleanField("isLoggedIn", false);
    }

    public BooleanPrefField isShowInstructions() {
        return booleanField("isShowInstructions", true);
    }

    public BooleanPrefField isQuickScan() {
        return booleanField("isQuickScan", false);
    }

    public BooleanPrefField isPrintQRCode() {
        return booleanField("isPrintQRCode", false);
    }

    public BooleanPrefField isPrintBasicInfo() {
        return booleanField("isPrintBasicInfo", false);
    }

    public BooleanPrefField isPrintFullInfo() {
        return booleanField("isPrintFullInfo", false);
    }

    public BooleanPrefField isBLEInit() {
        return booleanField("isBLEInit", false);
    }

    public BooleanPrefField isAutoPrint() {
        return booleanField("isAutoPrint", false);
    }

    public BooleanPrefField isValidateScan() {
        return booleanField("isValidateScan", false);
    }

    public BooleanPrefField isShowSuveryTutorial() {
        // The key is spelled as in the method name and matched by the editor method below, so both
        // must change together.
        return booleanField("isShowSuveryTutorial", true);
    }

    public BooleanPrefField isQualifierPurchased() {
        return booleanField("isQualifierPurchased", false);
    }

    public static final class CPrefEditor_
        extends EditorHelper<CPref_.CPrefEditor_>
    {

        /**
         * Package-private, so other code gets an editor only through edit().
         */
        CPrefEditor_(android.content.SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<CPref_.CPrefEditor_> email() {
            // Editor fields take only a key: the default belongs to the reader, since a write
            // needs none.
            return stringField("email");
        }

        public StringPrefEditorField<CPref_.CPrefEditor_> password() {
            return stringField("password");
        }

        public StringPrefEditorField<CPref_.CPrefEditor_> unqieID() {
            // Same key text as the reader's unqieID, so a value written here is read there.
            return stringField("unqieID");
        }

        public StringPrefEditorField<CPref_.CPrefEditor_> lockedLicense() {
            return stringField("lockedLicense");
        }

        public StringPrefEditorField<CPref_.CPrefEditor_> company() {
            return stringField("company");
        }

        public StringPrefEditorField<CPref_.CPrefEditor_> showName() {
            return stringField("showName");
        }

        public StringPrefEditorField<CPref_.CPrefEditor_> terminalID() {
            return stringField("terminalID");
        }

        public StringPrefEditorField<CPref_.CPrefEditor_> printerMAC() {
            return stringField("printerMAC");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isInternet() {
            return booleanField("isInternet");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isLiveSync() {
            return booleanField("isLiveSync");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isDuplicateScan() {
            return booleanField("isDuplicateScan");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isKioskMode() {
            return booleanField("isKioskMode");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isRapidScan() {
            return booleanField("isRapidScan");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isPastShow() {
            return booleanField("isPastShow");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isLROnly() {
            return booleanField("isLROnly");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isPrinterEnabled() {
            return booleanField("isPrinterEnabled");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isPrintBlankQualifier() {
            return booleanField("isPrintBlankQualifier");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isLoggedIn() {
            return booleanField("isLoggedIn");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isShowInstructions() {
            return booleanField("isShowInstructions");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isQuickScan() {
            return booleanField("isQuickScan");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isPrintQRCode() {
            return booleanField("isPrintQRCode");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isPrintBasicInfo() {
            return booleanField("isPrintBasicInfo");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isPrintFullInfo() {
            return booleanField("isPrintFullInfo");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isBLEInit() {
            return booleanField("isBLEInit");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isAutoPrint() {
            return booleanField("isAutoPrint");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isValidateScan() {
            return booleanField("isValidateScan");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isShowSuveryTutorial() {
            return booleanField("isShowSuveryTutorial");
        }

        public BooleanPrefEditorField<CPref_.CPrefEditor_> isQualifierPurchased() {
            // A new setting needs a reader method and an editor method that use the same key.
            return booleanField("isQualifierPurchased");
        }

    }

}

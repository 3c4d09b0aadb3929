/*
 * Builds the list of email security levels for the picker and saves the one the user taps.
 * viewCreated walks EncryptionType in declaration order and drops each level whose show-control
 * pref is not "Y". It marks the level whose flag pair equals the stored pair and hands the rows to
 * the view. encryptionTypeSelected writes that level's pair to prefs, then tells the view to
 * finish. Both methods index FLAGS and TEXTS by ordinal, so table rows must follow
 * EncryptionType's declaration order.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_encryption;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EmailEncryptionTypeItem;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EncryptionType;
import com.fenvonia.ao.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The security level of the next email, kept in prefs as the pair InternalOnlyFlag /
 * TrustedDomainFwdInd: reduced N/F, standard Y/F, enhanced Y/C, maximum Y/N. Reduced is offered
 * when forwarding to untrusted domains may be controlled, enhanced when forwarding to trusted
 * domains may be.
 */
public class EmailEncryptionPresenter extends BasePresenter<EmailEncryptionView> {

    /**
     * Columns: the InternalOnlyFlag value, then the TrustedDomainFwdInd value.
     */
    private static final String[][] FLAGS = {{"N", "F"}, {"Y", "F"}, {"Y", "C"}, {"Y", "N"}};
    /**
     * Columns: the title, description and icon glyph string resources, read through the
     * ResourceManager.
     */
    private static final int[][] TEXTS = {
            {R.string.fwd_email_reduced_security, R.string.fwd_email_reduced_security_text, R.string.ic_email_security_type_reduced},
            {R.string.fwd_email_standard_security, R.string.fwd_email_standard_security_text, R.string.ic_email_security_type_standard},
            {R.string.fwd_email_enhanced_security, R.string.fwd_email_enhanced_security_text, R.string.ic_email_security_type_enhanced},
            {R.string.fwd_email_maximum_security, R.string.fwd_email_maximum_security_text, R.string.ic_email_security_type_maximum}};

    private final ResourceManager resourceManager;

    public EmailEncryptionPresenter(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void viewCreated() {
        List<EmailEncryptionTypeItem> items = new ArrayList<>();
        for (EncryptionType type : EncryptionType.values()) {
            // && binds before ||, so a level is skipped only when it is that specific level and
            // its own pref is not exactly "Y"; a null pref also hides it.
            if (type == EncryptionType.REDUCED_SECURITY && !"Y".equals(PrefsUtils.getShowNonTrustFwdCtrl())
                    || type == EncryptionType.ENHANCED_SECURITY && !"Y".equals(PrefsUtils.getShowTrustFwdCtrl())) {
                continue;
            }
            int i = type.ordinal();
            // E.g. stored Y and C match only the {"Y", "C"} row; a stored pair that matches no
            // row, or only a hidden level, leaves every item unselected.
            boolean selected = FLAGS[i][0].equals(PrefsUtils.getInternalOnlyFlag())
                    && FLAGS[i][1].equals(PrefsUtils.getTrustedDomainFwdInd());
            items.add(new EmailEncryptionTypeItem(type, resourceManager.getLocalizedString(TEXTS[i][0]),
                    resourceManager.getLocalizedString(TEXTS[i][1]), resourceManager.getLocalizedString(TEXTS[i][2]), selected));
        }
        mView.showEncryptionTypes(items);
    }

    public void encryptionTypeSelected(EncryptionType type) {
        PrefsUtils.setInternalOnlyFlag(FLAGS[type.ordinal()][0]);
        PrefsUtils.setTrustedDomainFwdInd(FLAGS[type.ordinal()][1]);
        mView.finishWithResult();
    }
}

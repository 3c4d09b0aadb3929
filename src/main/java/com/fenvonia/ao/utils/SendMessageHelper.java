/*
 * Prepares the subject and the quoted HTML text for replying to or forwarding a message. Subjects
 * get a "Re: " or "Fw: " prefix at most once. The quote is a separator, localized From, To and
 * Date lines, the escaped subject if there is one, a blank line and then the original body. Reply
 * and forward bodies are built the same way.
 */
package com.fenvonia.ao.utils;

import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;

/**
 * Subjects and quoted bodies of replies and forwards. The quote header names the other person
 * (personalName) as sender of a received message ("R") and as recipient otherwise.
 */
public class SendMessageHelper {

    private SendMessageHelper() {
    }

    public static String prepareReplySubject(String subject) {
        return prefix("Re: ", subject);
    }

    public static String prepareForwardSubject(String subject) {
        return prefix("Fw: ", subject);
    }

    public static String prepareReplyBody(ResourceManager resourceManager, String msgRole, String personalName,
                                          long sendDt, String subject, String body) {
        return quote(resourceManager, msgRole, personalName, sendDt, subject, body);
    }

    public static String prepareForwardBody(ResourceManager resourceManager, String msgRole, String personalName,
                                            long sendDt, String subject, String body) {
        return quote(resourceManager, msgRole, personalName, sendDt, subject, body);
    }

    private static String prefix(String prefix, String subject) {
        // A null subject gives the prefix alone, trimmed: "Re:".
        if (subject == null) return prefix.trim();
        // The case-insensitive check keeps prefixes from stacking: "RE: hi" is kept as it is,
        // while "hi" becomes "Re: hi".
        return subject.regionMatches(true, 0, prefix, 0, prefix.length()) ? subject : prefix + subject;
    }

    private static String quote(ResourceManager rm, String msgRole, String personalName, long sendDt,
                                String subject, String body) {
        String me = rm.getLocalizedString(R.string.text_email_me);
        // The name and the subject are HTML-escaped because they are placed into markup; the body
        // is appended raw, as HTML.
        String other = TextUtils.htmlEncode(personalName == null ? "" : personalName);
        boolean received = "R".equals(msgRole);
        return "<br><br>---<br>"
                + rm.getLocalizedString(R.string.text_email_from) + " " + (received ? other : me) + "<br>"
                + rm.getLocalizedString(R.string.text_email_to) + " " + (received ? me : other) + "<br>"
                + rm.getLocalizedString(R.string.text_email_date) + " " + DateTimeFormatter.getFullDateTimeString(sendDt) + "<br>"
                + (TextUtils.isEmpty(subject) ? "" : TextUtils.htmlEncode(subject) + "<br>")
                + "<br>" + (body == null ? "" : body);
    }
}

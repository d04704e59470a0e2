/*
 * Base for dial-string builders that encode conference options as bit flags plus a check digit.
 * getDialstringBuilder reads the escape-sequence mode name from a string resource and constructs
 * the matching subclass, or throws NoSuchDialstringBuilderFound. The shared constructor stores the
 * access code and PIN, builds Flags from boolean resources and computes luhn over the flags, code
 * and PIN, so subclasses only need to format these fields in buildDialString.
 */
package com.prilerex.conference.common.fc;

import android.content.Context;

import com.prilerex.conference.android.fc.R;

public abstract class DialstringBuilder {
    public enum EscapeSequenceMode {
        Unknown,
        Delimited,
        VariableLength
    }

    protected static final int FLAG_BYPASS_ACCESS_CODE			= 0x01;
    protected static final int FLAG_BYPASS_SUBSCRIBER_PROMPT	= 0x02;
    protected static final int FLAG_BYPASS_PERSONALIZED_GREETING= 0x04;
    protected static final int FLAG_BYPASS_NAMEVOX		        = 0x08;
    protected static final int FLAG_CONSENT_TO_RECORDING		= 0x10;
    protected static final int FLAG_START_RECORDING				= 0x20;
    protected static final int FLAG_PREPEND_STAR_TO_CODE		= 0x40;

    /**
     * Adds up to 31 (0x1F), the five bypass and consent bits; START_RECORDING and
     * PREPEND_STAR_TO_CODE are not included.
     */
    protected static final int FLAG_SKIP_ALL =  FLAG_BYPASS_ACCESS_CODE +
                                                FLAG_BYPASS_SUBSCRIBER_PROMPT +
                                                FLAG_BYPASS_PERSONALIZED_GREETING +
                                                FLAG_BYPASS_NAMEVOX +
                                                FLAG_CONSENT_TO_RECORDING;

    protected String accessCode = "";
    protected String subscriberPIN = "";
    /**
     * Starts as FLAG_SKIP_ALL, but the constructor resets it to 0 and rebuilds it from resources,
     * so each builder carries only the configured bits.
     */
    protected int Flags = FLAG_SKIP_ALL;

    protected Context context = null;

    protected char luhn;

    abstract public String buildDialString();

    public static DialstringBuilder getDialstringBuilder(Context context, String accessCode, String subscriberPIN) throws NoSuchDialstringBuilderFound {
        String builderName = context.getResources().getString(R.string.gcp_escape_sequence_mode);
        EscapeSequenceMode mode;

        try {
            // valueOf matches the enum constant name exactly, case included; any other resource
            // text falls back to Unknown, which the switch turns into
            // NoSuchDialstringBuilderFound.
            mode = EscapeSequenceMode.valueOf(builderName);
        } catch (IllegalArgumentException e) {
            mode = EscapeSequenceMode.Unknown;
        }

        DialstringBuilder dialstringBuilder;

        switch (mode) {
        case Delimited:
            dialstringBuilder = new DelimitedDialstringBuilder(context, accessCode, subscriberPIN);
            break;
        case VariableLength:
            dialstringBuilder = new VariableLengthDialstringBuilder(context, accessCode, subscriberPIN);
            break;
        default:
            throw new NoSuchDialstringBuilderFound(builderName);
        }
        return dialstringBuilder;
    }

    public DialstringBuilder(Context context, String accessCode, String subscriberPIN) {
        this.context = context;
        this.accessCode = accessCode;
        this.subscriberPIN = subscriberPIN;

        Flags = 0;
        if (this.context.getResources().getBoolean(R.bool.gcp_bypass_access_code)) {
            Flags |= FLAG_BYPASS_ACCESS_CODE;
        }
        if (this.context.getResources().getBoolean(R.bool.gcp_bypass_subscriber_prompt)) {
            Flags |= FLAG_BYPASS_SUBSCRIBER_PROMPT;
        }
        if (this.context.getResources().getBoolean(R.bool.gcp_bypass_personalized_greeting)) {
            Flags |= FLAG_BYPASS_PERSONALIZED_GREETING;
        }
        if (this.context.getResources().getBoolean(R.bool.gcp_bypass_namevox)) {
            Flags |= FLAG_BYPASS_NAMEVOX;
        }
        if (this.context.getResources().getBoolean(R.bool.gcp_consent_to_recording)) {
            Flags |= FLAG_CONSENT_TO_RECORDING;
        }
        if (this.context.getResources().getBoolean(R.bool.gcp_start_recording)) {
            Flags |= FLAG_START_RECORDING;
        }

        // The star flag only applies to access codes that begin with a star.
        if (this.accessCode.startsWith("*") && this.context.getResources().getBoolean(R.bool.gcp_prepend_star_to_code)) {
            Flags |= FLAG_PREPEND_STAR_TO_CODE;
        }

        // The check digit covers the decimal flags, the raw access code and the PIN in that order:
        // Flags 3, code '*12' and PIN '9' give '3*129', which Luhn reads as '311129' and turns
        // into check digit '1'.
        luhn = Luhn.Calculate(String.format("%d%s%s",Flags, this.accessCode, this.subscriberPIN));
    }
}

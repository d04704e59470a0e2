/*
 * Builds a dial string whose fields are joined by a comma plus a resource-defined separator, with
 * the prefix, separator, star replacement and postfix all read from string resources in the
 * constructor.
 */
package com.prilerex.conference.common.fc;

import android.content.Context;

import com.prilerex.conference.android.fc.R;

public class DelimitedDialstringBuilder extends DialstringBuilder {
    
    private String prefix;
    private String separator;
    private String star;
    private String postfix;
    
    public DelimitedDialstringBuilder(Context context, String accessCode, String subscriberPIN){
        super(context, accessCode, subscriberPIN);
        
        prefix = context.getString(R.string.gcp_dialstring_prefix);
        separator = context.getString(R.string.gcp_dialstring_separator);
        star = context.getString(R.string.gcp_dialstring_star);
        postfix = context.getString(R.string.gcp_dialstring_postfix);
        
    }

    /**
     * Builds a custom dial string from the accessCode, subscriber pin, and packed flags that encode
     * conference properties. 
     * @return the dial string
     */
    @Override
    public String buildDialString() {
        
        // Stars in the access code become the resource's star text here, after the base
        // constructor has already computed the check digit over the unreplaced code.
        String code=accessCode.replace("*", star);
        
        // With prefix P, separator S, postfix Q, Flags 3, code 12, PIN 9 and check digit 4, the
        // result is 'P3,S12,S9,S4Q'.
        return String.format("%s%d,%s%s,%s%s,%s%c%s",
                prefix,
                Flags,
                separator,
                code,
                separator,
                subscriberPIN,
                separator,
                luhn, postfix);

    }
}

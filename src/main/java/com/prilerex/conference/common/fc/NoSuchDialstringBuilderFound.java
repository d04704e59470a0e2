/*
 * Checked exception thrown by DialstringBuilder.getDialstringBuilder when the configured mode name
 * matches no builder; it keeps that name for callers and puts it in the message.
 */
package com.prilerex.conference.common.fc;

public class NoSuchDialstringBuilderFound extends Exception {

    private static final long serialVersionUID = 6191379179157544742L;
    
    private String mBuilderName;
    
    public NoSuchDialstringBuilderFound(String builderName) {
        super(String.format("Builder named \"%s\" not found.", builderName));
        setBuilderName(builderName);
    }

    public void setBuilderName(String mBuilderName) {
        this.mBuilderName = mBuilderName;
    }

    public String getBuilderName() {
        return mBuilderName;
    }
}

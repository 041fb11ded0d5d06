/*
 * Mutable holder for one row of profile data: a label, its value, a hint text and two flags, one
 * for editing and one for showing a next button. The constructor sets every field, and the getters
 * and setters pass values through with no checks, so null strings are stored as they are.
 */
package com.meldelix.sdk.msc.ui.profile;

public class MSCEditProfileDataItem
{
    private String mLabel;
    private String mData;
    private boolean mNextButton;
    private boolean mEditable;
    private String mHintText;

    /**
     * The parameter order differs from the field order: the third argument sets mEditable and the
     * last sets mNextButton.
     */
    public MSCEditProfileDataItem(String label, String data, boolean isEditing, String hintText, boolean isNextButtonDisplayed)
    {
        this.mLabel = label;
        this.mData = data;
        this.mEditable = isEditing;
        this.mHintText = hintText;
        this.mNextButton = isNextButtonDisplayed;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public String getData()
    {
        return mData;
    }

    public boolean hasNextButton()
    {
        return mNextButton;
    }

    public void setLabel(String _label)
    {
        mLabel = _label;
    }

    public void setData(String _data)
    {
        mData = _data;
    }

    public void setNextButton(boolean _nextButton)
    {
        mNextButton = _nextButton;
    }

    public boolean isEditable()
    {
        return mEditable;
    }

    public String getHintText()
    {
        return this.mHintText;
    }

    public void setEditable(boolean editing)
    {
        this.mEditable = editing;
    }

    public void setHintText(String hintText)
    {
        this.mHintText = hintText;
    }
}

/*
 * Wraps an inflated EditText in a measured layout and reports the field's text to one
 * CustomEditTextListener when editing ends, not on every keystroke. Editing ends when the field
 * loses focus or fires an editor action. Callers who need every keystroke attach a TextWatcher
 * through setOnChangeListener instead. Setters that change what is shown call invalidateMeasures
 * so the layout is measured again.
 */
package com.meldelix.sdk.msc.ui.customwidgets;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.sdk.msc.ui.MeasuredRelativeLayout;
import com.meldelix.sdk.wfn.manager.R;

public class CustomEditTextView extends MeasuredRelativeLayout {

	public interface CustomEditTextListener {
		public void textChanged(String value);
	}

	private EditText mEditText;
	/**
	 * While this is null, performTextChangeAction still reads the text but notifies no one.
	 */
	private CustomEditTextListener mListener = null;
	private boolean mEditable = true;

	public CustomEditTextView(Context pContext) {
		super(pContext);
		initialize(pContext);
	}

	public CustomEditTextView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		initialize(pContext);
	}

	public CustomEditTextView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	protected void initialize(Context pContext) {

		LayoutInflater.from(this.getContext()).inflate(R.layout.msc_custom_edit_text_field, this);

		mEditText = (EditText) this.findViewById(R.id.edit_text);

		final EditText edittext = mEditText;

		// Losing focus counts as the end of an edit, so tapping into another field reports this
		// field's text.
		edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					performTextChangeAction();
				}
			}
		});

		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				performTextChangeAction();
				// Returning false leaves the action unconsumed, so the EditText still does its
				// default handling. Neither path compares against the last reported value, so the
				// listener can receive the same text more than once.
				return false;
			}
		});
	}

	/**
	 * Clearing first and then appending means a null argument leaves the field empty instead of
	 * passing null to the EditText.
	 */
	public void setText(CharSequence pText) {
		mEditText.setText("");
		if (pText != null) {
			mEditText.append(pText);
		}

		this.invalidateMeasures();
	}

	public void setHint(CharSequence pHint) {
		mEditText.setHint(pHint);
		this.invalidateMeasures();
	}

	public void setListener(CustomEditTextListener listener) {
		mListener = listener;
	}

	public void setOnChangeListener(TextWatcher watchEditText) {
		mEditText.addTextChangedListener(watchEditText);
	}

	public boolean isEditable() {
		return mEditable;
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
		// A disabled EditText no longer accepts input, so performTextChangeAction only ever
		// reports text typed while the field was editable or set through setText.
		mEditText.setEnabled(mEditable);
		// A disabled field that is still clickable eats the taps meant for its row.
		mEditText.setClickable(mEditable);
		mEditText.setLongClickable(mEditable);
	}

	/**
	 * Reads the current text at call time and hands it to the listener, so the listener sees
	 * whatever setText or the user left in the field.
	 */
	final void performTextChangeAction() {
		String value = mEditText.getText().toString();
		if (mListener != null) {
			mListener.textChanged(value);
		}
	}

	public void setInputType(int type) {
		mEditText.setInputType(type);
	}

	public int getInputType() {
		return mEditText.getInputType();
	}

	/**
	 * Reads the live text directly, independent of whether the listener has fired yet.
	 */
	public String getData() {
		return mEditText.getText().toString();
	}
}

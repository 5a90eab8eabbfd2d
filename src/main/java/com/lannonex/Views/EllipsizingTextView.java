package com.lannonex.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

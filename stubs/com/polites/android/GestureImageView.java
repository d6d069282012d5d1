// Stand-in for the third-party GestureImageView, which no registry serves: a plain ImageView with
// the two constructors that code and layouts use; no pinch or drag gestures.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

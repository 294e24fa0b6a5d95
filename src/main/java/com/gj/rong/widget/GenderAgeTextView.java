/*
 * A text view that shows an age on a plain colour background picked by gender.
 */
package com.gj.rong.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.gj.rong.R;

/** A user's age on a badge whose colour tells the gender (1 male, 2 female). */
public class GenderAgeTextView extends AppCompatTextView {
    public GenderAgeTextView(Context context) {
        super(context);
    }

    public GenderAgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAge(int gender, int age) {
        setText(String.valueOf(age));
        // Only 1 picks the male colour; any other value, 0 included, shows the female one.
        setBackgroundResource(gender == 1 ? R.color.room_gender_male : R.color.room_gender_female);
    }
}

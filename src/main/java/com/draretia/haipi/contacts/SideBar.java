/*
 * Custom view that splits its height into equal rows, one per index letter, and maps touch
 * positions back to a row. setIndexText replaces the list and redraws. onDraw paints each letter
 * centred in its row, greying the chosen one. dispatchTouchEvent turns the finger's Y into a row
 * index, then tells the listener and the popup TextView only when that index changes. It clears
 * the highlight and hides the popup on up or cancel. The field choose is the state that drawing
 * and touch handling share.
 */
package com.draretia.haipi.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧字母索引栏: draws the index letters evenly over its height and reports the letter under the
 * finger; the TextView given by setTextView shows that letter while touching.
 */
public class SideBar extends View {

    private List<String> letters = new ArrayList<String>();
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Row index of the highlighted letter, -1 when none; compared against the new index so moving
     * within one row does not fire the listener again.
     */
    private int choose = -1;
    private final Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setIndexText(List<String> indexText) {
        // The list is copied, and choose is reset because an old index may be out of range for the
        // new list.
        letters = new ArrayList<String>(indexText);
        choose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        int width = getWidth();
        // Row height is total height over count, e.g. 540 px with 27 letters gives 20 px rows.
        float singleHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i);
            paint.setColor(i == choose ? Color.parseColor("#999999") : Color.parseColor("#2A50FB"));
            float x = width / 2f - paint.measureText(letter) / 2f;
            // The baseline is the row centre plus half the text size, e.g. row 2 of 20 px rows
            // with 20 px text gets 40 + 10 + 10 = 60.
            float y = singleHeight * i + singleHeight / 2f + (paint.getTextSize() / 2f);
            canvas.drawText(letter, x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Still consumes the event, and avoids dividing by a zero height below.
        if (letters.isEmpty() || getHeight() == 0) {
            return true;
        }
        // Y as a fraction of the height times the count picks the row: Y 95 on a 540 px bar with
        // 27 letters gives (int) 4.75 = 4. A drag above or below the bar yields an index out of
        // range, which the check below ignores.
        int index = (int) (event.getY() / getHeight() * letters.size());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Down and move both land here, so the listener fires once per row entered.
                if (index != choose && index >= 0 && index < letters.size()) {
                    String letter = letters.get(index);
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letter);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = index;
                    invalidate();
                }
                break;
        }
        // Returning true without calling super marks every event handled and skips the view's own
        // onTouchEvent.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}

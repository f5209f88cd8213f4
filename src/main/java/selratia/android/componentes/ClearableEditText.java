/*
 * Edit text that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties itself when that icon is tapped. The view registers itself as its own
 * touch, focus and text listener. Listeners that callers pass in are stored and called after the
 * built-in handling, so the icon logic cannot be displaced. Focus changes and edits update the
 * icon's visibility, and touches inside the icon's area are consumed.
 */
package selratia.android.componentes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Date;

import selratia.android.R;

public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    public Drawable mClearTextIcon;
    public View.OnFocusChangeListener mOnFocusChangeListener;
    public View.OnTouchListener mOnTouchListener;
    public Date data;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Keeps the caller's listener instead of installing it, because init registers the view
        // itself through super; onFocusChange forwards to this listener after updating the icon.
        this.mOnFocusChangeListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.mOnTouchListener = l;
    }

    public final void init(Context context) {
        // Bounds must be set here because setCompoundDrawables draws with the drawable's existing
        // bounds; both sides use the intrinsic height.
        mClearTextIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_clear));
        DrawableCompat.setTint(mClearTextIcon, getCurrentHintTextColor());
        mClearTextIcon.setBounds(0, 0, mClearTextIcon.getIntrinsicHeight(),mClearTextIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // Calls super to bypass the overrides above, which only store external listeners, so the
        // view itself becomes the real listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // Shows the icon at creation if the field already holds text, even before it gains focus.
        setClearIconVisible(getText().length() > 0);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // mostra ou esconde o ícone clear
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    /*
     * determina se o clique foi ou não no ícone clear
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int x = (int) event.getX();
        // The icon zone runs inward from the right padding edge by the icon's width: with width
        // 300, right padding 10 and icon width 24, only x above 266 counts.
        if (mClearTextIcon.isVisible()
                && x > getWidth() - getPaddingRight() - mClearTextIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText("");
                data = null;
                // atualiza a visibilidade do ícone clear
                setClearIconVisible(getText().length() > 0);
            }
            // Every event in the icon zone is consumed, not only ACTION_UP, so the external touch
            // listener never receives it.
            return true;
        }
        if (mOnTouchListener != null) {
            return mOnTouchListener.onTouch(view, event);
        } else {
            return false;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only edits made while focused change the icon, so a programmatic setText on an unfocused
        // field leaves it hidden.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setClearIconVisible(boolean visible) {
        mClearTextIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom; only the right slot is replaced,
        // and the other drawables are kept.
        setCompoundDrawables(
                compoundDrawables[0],
                compoundDrawables[1],
                visible ? mClearTextIcon : null,
                compoundDrawables[3]);
    }

}

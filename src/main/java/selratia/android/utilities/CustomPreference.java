/*
 * Preference that shows a custom layout with an icon taken from an XML attribute. The two-argument
 * constructor stores the resource id, onCreateView inflates custom_preference in place of the
 * default view, and onBindView finds the icon view in it and applies the stored id.
 */
package selratia.android.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import selratia.android.R;

public class CustomPreference extends Preference {

    public ImageView mImageViewIcon;
    public int mImage;

    public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomPreference);

        try
        {
            // Reads the first attribute of the CustomPreference styleable as a resource id, 0 when
            // absent; the other constructors leave mImage at 0.
            mImage = a.getResourceId(0, 0);
            if (mImageViewIcon != null)
                mImageViewIcon.setImageResource(mImage);
        }
        catch (Exception ex){

        }
        finally
        {
            // Recycled in finally so the TypedArray is released even when reading fails.
            a.recycle();
        }
    }

    public CustomPreference(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_preference, parent, false);

        return view;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        mImageViewIcon = (ImageView) view.findViewById(R.id.iconPreference);
        mImageViewIcon.setImageResource(mImage);
    }

}

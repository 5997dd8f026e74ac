/*
 * A frame that inflates a title-and-thumbnail layout and exposes setters for its text, image and
 * background, for use as a map info view. Every constructor funnels into init. init must run
 * before any setter, because the setters look up children in the inflated layout.
 */
package hr.talravo.xgms;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XMapInfoTitleThnView extends FrameLayout {

    private LinearLayout layout;

    public XMapInfoTitleThnView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public XMapInfoTitleThnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XMapInfoTitleThnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // Opaque default background, replaced only when setLayoutBackground gets a nonzero
        // resource.
        setBackgroundColor(0xFFFFC107);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the layout root's own layout_ attributes are not applied;
        // addView then gives it default frame params.
        layout = (LinearLayout) inflater.inflate(R.layout.map_info_title_thn, null);
        addView(layout);
    }

    public void setLayoutBackground(int resource) {
        // Zero means no resource, so the current background is kept.
        if (resource != 0) {
            setBackgroundResource(resource);
        }
    }

    public void setTitle(String title) {
        TextView tv = layout.findViewById(R.id.tv_title);
        tv.setText(title);
    }

    public void setImageResource(int resource) {
        ImageView iv = layout.findViewById(R.id.imageView);
        // A zero resource hides the image entirely, letting the title take the space. A real
        // resource also restores visibility after an earlier hide.
        if (resource == 0) {
            iv.setVisibility(GONE);
        } else {
            iv.setImageResource(resource);
            iv.setVisibility(VISIBLE);
        }
        iv.requestLayout();
    }

    public void setImageBitmap(Bitmap bitmap) {
        ImageView iv = layout.findViewById(R.id.imageView);
        // Follows the same hide-on-missing rule as setImageResource, with null as the missing
        // value.
        if (bitmap == null) {
            iv.setVisibility(GONE);
        } else {
            iv.setImageBitmap(bitmap);
            iv.setVisibility(VISIBLE);
        }
        iv.requestLayout();
    }

}

package hr.talravo.xspark;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Horizontal bar of inflated buttons, each reporting clicks with its index. Content buttons go
 * into a flow layout that is added on first use.
 */
public class XCustomButtonBar extends LinearLayout {

    /**
     * The binding for subscription on button onClick event
     */
    protected View.OnClickListener _clickListener;

    /**
     * OnButtonClickListener: provides solid way to bind actions to tool bar buttons
     *
     * @Usage "optionsBar.setOnButtonClickListener(new OnButtonClickListener() {"
     * <br> '   @Override'
     * <br> '   public void onButtonClick(Button button, final int index) {'
     * <br> '       switch (index) { //tool bar button index'
     * <br> '           case BUTTON_ID_PLAY:'
     * <br> '               play();'
     * <br> '               break;'
     * <br> '           case BUTTON_ID_PAUSE:'
     * <br> '               pause();'
     * <br> '               break;'
     * <br> '       }'
     * <br> '   }'
     * <br> '});'
     * "
     */
    protected OnButtonClickListener _buttonClickListener;

    /**
     * Override properties for child button
     * child_paddingLeft: dimension, XCustomButtonBar_child_paddingLeft
     * child_paddingTop: dimension, XCustomButtonBar_child_paddingTop
     * child_paddingRight: dimension, XCustomButtonBar_child_paddingRight
     * child_paddingBottom: dimension, XCustomButtonBar_child_paddingBottom
     * child_alpha: float, XCustomButtonBar_child_alpha
     * child_alphaDisabled: float, XCustomButtonBar_child_alphaDisabled
     * child_width: dimension, XCustomButtonBar_child_width; fixed width for icon-only buttons
     */
    protected int childPaddingLeft, childPaddingTop, childPaddingRight, childPaddingBottom;
    protected float childAlpha, childAlphaDisabled;
    protected int childWidth = 0;

    private XFlowLayout contentView;

    private int contentIndex = 0;

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Detached LinearLayout used as inflate root, so inflated views get
        // LinearLayout.LayoutParams from their XML. Each view is then moved into the bar, leaving
        // the loader empty for the next getChildAt(0).
        loader = new LinearLayout(getContext());

        _clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from the TAG_BAR_BUTTON tag, which every add method sets before
                // attaching this listener. A view without the tag would fail on unboxing.
                if (XCustomButtonBar.this._buttonClickListener != null)
                    XCustomButtonBar.this._buttonClickListener.onButtonClick((Button) v, (Integer) v.getTag(R.id.TAG_BAR_BUTTON));
            }
        };

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XCustomButtonBar);

            try {
                childPaddingLeft = a.getDimensionPixelSize(R.styleable.XCustomButtonBar_child_paddingLeft, 0);
                childPaddingTop = a.getDimensionPixelSize(R.styleable.XCustomButtonBar_child_paddingTop, 0);
                childPaddingRight = a.getDimensionPixelSize(R.styleable.XCustomButtonBar_child_paddingRight, 0);
                childPaddingBottom = a.getDimensionPixelSize(R.styleable.XCustomButtonBar_child_paddingBottom, 0);
                childAlpha = a.getFloat(R.styleable.XCustomButtonBar_child_alpha, 0.7f);
                childAlphaDisabled = a.getFloat(R.styleable.XCustomButtonBar_child_alphaDisabled, 0.2f);
                childWidth = a.getDimensionPixelSize(R.styleable.XCustomButtonBar_child_width, 0);

            } finally {
                a.recycle();
            }
        } else {
            childPaddingLeft = 0;
            childPaddingTop = 0;
            childPaddingRight = 0;
            childPaddingBottom = 0;
            childAlpha = 0.7f;
            childAlphaDisabled = 0.2f;
            // Without attributes childWidth is WRAP_CONTENT; with attributes it defaults to 0.
            // Neither passes the childWidth > 0 test, so only an explicit width fixes button
            // width.
            childWidth = LayoutParams.WRAP_CONTENT;
        }
    }

    private LinearLayout loader;


    protected void addSpacer() {
        inflate(getContext(), R.layout.spark_tool_spacer, loader); //inflate to update params
        View view = loader.getChildAt(0);
        loader.removeView(view);
        addView(view);
    }


    /**
     * text must not be null. "" makes an icon-only button with the drawable on top, while other
     * text puts it on the left. Returns the child index, which also counts spacers and the content
     * container; once the content container exists, the negated child index, so that it never
     * meets a content button's index.
     */
    protected int addButton(String text, int drawableId) {
        inflate(getContext(), R.layout.spark_content_tool_button, loader); //inflate to update params
        XButton button = (XButton) loader.getChildAt(0);

        button.setAlpha(childAlpha);

        if (text.equals("")) {
            if (childWidth > 0) {
                ViewGroup.LayoutParams lp = button.getLayoutParams();
                lp.width = childWidth;
            }
            button.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
            // Text size 1 sp keeps the empty text line from adding height under the icon.
            button.setTextSize(1);
        } else {
            button.setText(text);
            button.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        }

        button.setPadding(childPaddingLeft, childPaddingTop, childPaddingRight, childPaddingBottom);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
        // The cast holds because the params came from inflating into loader. Bottom gravity aligns
        // buttons of different heights along the bar's bottom edge.
        lp.gravity = Gravity.BOTTOM;

        loader.removeView(button);
        addView(button);

        // The index is taken after addView and stays valid only while no earlier child is removed
        // or inserted.
        int tag = contentView == null ? indexOfChild(button) : -indexOfChild(button);
        button.setTag(R.id.TAG_BAR_BUTTON, tag);
        button.setOnClickListener(_clickListener);

        return tag;
    }

    protected int addButtonLeft(String text, int drawableId) {
        // no difference
        return addButton(text, drawableId);
    }

    protected int addButtonRight(String text, int drawableId) {
        inflate(getContext(), R.layout.spark_content_tool_button, loader); //inflate to update params
        XButton button = (XButton) loader.getChildAt(0);

        button.setAlpha(childAlpha);

        if (text.equals("")) {
            if (childWidth > 0) {
                ViewGroup.LayoutParams lp = button.getLayoutParams();
                lp.width = childWidth;
            }
            button.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
            button.setTextSize(1);
        } else {
            button.setText(text);
            // With text the drawable goes on the right. Icon-only buttons match addButton.
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
        }

        button.setPadding(childPaddingLeft, childPaddingTop, childPaddingRight, childPaddingBottom);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;

        loader.removeView(button);
        addView(button);
        int tag = contentView == null ? indexOfChild(button) : -indexOfChild(button);
        button.setTag(R.id.TAG_BAR_BUTTON, tag);
        button.setOnClickListener(_clickListener);

        return tag;
    }

    /**
     * The first call adds a RelativeLayout whose child 0 is the XFlowLayout. Content buttons are
     * numbered contentIndex plus their position in it, so the first one shares contentIndex with
     * the container.
     */
    protected int addContentButton(String text, int drawableId) {
        if (contentView == null) {
            inflate(getContext(), R.layout.spark_flow_layout, loader);
            RelativeLayout view = (RelativeLayout) loader.getChildAt(0);

            loader.removeView(view);
            addView(view);

            contentIndex = indexOfChild(view);

            contentView = (XFlowLayout) view.getChildAt(0);
        }

        inflate(getContext(), R.layout.spark_content_tool_button, loader); //inflate to update params
        XButton button = (XButton) loader.getChildAt(0);

        button.setAlpha(childAlpha);

        int paddingXAdjust = 0;

        if (text.equals("")) {
            if (childWidth > 0) {
                ViewGroup.LayoutParams lp = button.getLayoutParams();
                lp.width = childWidth;
            }
            button.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
            button.setTextSize(1);
        } else {
            // Read in pixels before setText: a 28 px text size adds 14 px on each side.
            paddingXAdjust = (int) (button.getTextSize() / 2);
            button.setText(text);
            button.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        }

        button.setPadding(childPaddingLeft + paddingXAdjust, childPaddingTop, childPaddingRight + paddingXAdjust, childPaddingBottom);

        loader.removeView(button);

        contentView.addView(button);
        // Bar buttons added after the container get negative indexes, so the two never collide.
        int tag = contentIndex + contentView.indexOfChild(button);
        button.setTag(R.id.TAG_BAR_BUTTON, tag);
        button.setOnClickListener(_clickListener);

        return tag;
    }

    protected XButton center = null;

    /**
     * Indexes below contentIndex are bar children, and negative ones bar children added after the
     * container. The rest are flow layout positions offset by contentIndex. Out-of-range indexes
     * give null.
     */
    protected XButton getButton(int index) {
        if (index < 0)
            return (XButton) getChildAt(-index);
        if (contentView == null)
            return (XButton) getChildAt(index);
        else {
            if (index < contentIndex)
                return (XButton) getChildAt(index);
            else
                return (XButton) contentView.getChildAt(index - contentIndex);
        }
    }

    /**
     * Get the tool bar button onClick callback
     */
    public interface OnButtonClickListener {
        void onButtonClick(Button button, final int index);
    }

    /**
     * Provide a solid implementation of OnButtonClickListener
     *
     * @param listener - instance of onClickListener #see OnButtonClickListener
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        _buttonClickListener = listener;
    }

    public XCustomButtonBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public XCustomButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XCustomButtonBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
}

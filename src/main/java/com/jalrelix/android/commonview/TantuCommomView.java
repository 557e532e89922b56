/*
 * A reusable settings-style row. The constructor inflates one layout that holds several
 * alternative sub-layouts, and readAttributes uses boolean XML attributes to pick one. It binds
 * that sub-layout's text, image and edit views to fields, fills them from the text and drawable
 * attributes, and makes it visible. The getters and setters below act on those bound views, so
 * they only work after construction and only for views that the chosen sub-layout contains.
 */
package com.jalrelix.android.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;

public class TantuCommomView extends RelativeLayout implements View.OnClickListener{

    /**
     * Bound by readAttributes from whichever sub-layout it selects. Each stays null when that
     * layout has no view with the matching id, or when the isThree branch is taken.
     */
    TextView rightTextView, leftTextView, rightNumbTextView , centerTextView;
    /**
     * Bound only when the isThree attribute is true.
     */
    public TextView centerTextViewThree;
    ImageView leftIconView;
    /**
     * rightTextViewWithIcon follows the common path, while the two three-suffixed views are bound
     * only by the isThree branch.
     */
    public ImageView rightTextViewWithIcon,rightImageViewThree,leftIconThree;
    /**
     * The sub-layout chosen by readAttributes. Later assignments in that method replace earlier
     * ones, and only the final one is made visible.
     */
    public View layout;
    private ViewGroup root;
    public EditText leftEditText;

    public TextView getLeftTextView( ) {
        return leftTextView;
    }

    public ImageView getRightTextViewWithIcon( ) {
        return rightTextViewWithIcon;
    }

    public TextView getRightTextView( ) {
        return rightTextView;
    }

    public TextView getRightNumTextView( ) {
        return rightNumbTextView;
    }

    public ImageView getLeftIconView( ) {
        return leftIconView;
    }

    public TextView getCenterTextView( ) {
        return centerTextView;
    }

    /**
     * Inflation attaches the row layout to this view and returns it as root before readAttributes
     * runs, because every lookup there goes through root.
     */
    public TantuCommomView(Context context , AttributeSet attrs) {
        super(context, attrs);
        root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.tantu_commom_item, this, true);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        // Every path below recycles this array exactly once, after its last read, because a
        // recycled TypedArray must not be read again.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customView);

        final boolean isIconText = a.getBoolean(R.styleable.customView_isIconText, false);
        final boolean inputText = a.getBoolean(R.styleable.customView_inputText, false);
        final boolean rightArrow = a.getBoolean(R.styleable.customView_rightArrow, false);
        final boolean inputTextRight = a.getBoolean(R.styleable.customView_inputTextRight, false);
        final boolean isThree = a.getBoolean(R.styleable.customView_isThree, false);
        final boolean isTextText = a.getBoolean(R.styleable.customView_isTextText, false);

        // Checked first and returns early. Only the three-suffixed fields are bound, and the other
        // flags and the common text and icon attributes are ignored.
        if (isThree) {
            layout = root.findViewById(R.id.icon_text_icon_layout_three);
            leftIconThree = (ImageView) layout.findViewById(R.id.left_icon_three);
            centerTextViewThree = (TextView) layout.findViewById(R.id.center_text_three);
            rightImageViewThree = (ImageView) layout.findViewById(R.id.right_arrow_icon_three);
            Drawable rightIcon = a.getDrawable(R.styleable.customView_rightIconThree);
            Drawable leftIcon = a.getDrawable(R.styleable.customView_leftIconThree);
            String centerText = a.getString(R.styleable.customView_centerTextThree);

            if (leftIcon != null) {
                leftIconThree.setBackgroundDrawable(leftIcon);
            }

            if (rightIcon != null) {
                rightImageViewThree.setBackgroundDrawable(rightIcon);
            }

            centerTextViewThree.setText(centerText);
            a.recycle();

            layout.setVisibility(VISIBLE);
            return;
        }

        // Flags apply in order, and a later one can replace layout. isIconText picks between
        // text_layout and icon_text_layout, then inputTextRight forces text_layout, then
        // isTextText forces text_text_layout. For example, isIconText and inputTextRight both true
        // end on text_layout.
        if (isIconText == false) {
            layout = root.findViewById(R.id.text_layout);
            if (inputText) {
                leftEditText = (EditText) layout.findViewById(R.id.input_text);
                leftEditText.setVisibility(VISIBLE);
                // With the edit text shown, the blank and right_text views of the same row are
                // hidden.
                layout.findViewById(R.id.blank).setVisibility(GONE);
                layout.findViewById(R.id.right_text).setVisibility(GONE);
            }

            if (rightArrow) {
                layout.findViewById(R.id.right_arrow_with_text).setVisibility(VISIBLE);
            }
        } else {
            layout = root.findViewById(R.id.icon_text_layout);
        }

        if (inputTextRight) {
            layout = root.findViewById(R.id.text_layout);
            leftEditText = (EditText) layout.findViewById(R.id.input_text);
            leftEditText.setVisibility(VISIBLE);
            rightTextView = (TextView) layout.findViewById(R.id.right_text);
            layout.findViewById(R.id.right_arrow_with_text).setVisibility(VISIBLE);
        }

        // text_text_layout uses its own ids for the left and right texts, while every other layout
        // shares left_text and right_text.
        if (isTextText) {
            layout = root.findViewById(R.id.text_text_layout);
            leftTextView = (TextView) layout.findViewById(R.id.left_text_four);
            rightTextView = (TextView) layout.findViewById(R.id.right_text_four);
        } else {
            leftTextView = (TextView) layout.findViewById(R.id.left_text);
            rightTextView = (TextView) layout.findViewById(R.id.right_text);
        }

        // These lookups return null when the selected layout lacks the id, which is why each
        // assignment below checks for null first.
        leftIconView = (ImageView) layout.findViewById(R.id.left_icon);
        centerTextView = (TextView) layout.findViewById(R.id.center_text);
        rightTextViewWithIcon = (ImageView) layout.findViewById(R.id.right_arrow_with_text);
        rightNumbTextView = (TextView) layout.findViewById(R.id.right_num_text);

        String leftText = a.getString(R.styleable.customView_leftText);
        String rightText = a.getString(R.styleable.customView_rightText);
        String centerText = a.getString(R.styleable.customView_centerText);
        Drawable leftIcon = a.getDrawable(R.styleable.customView_leftIcon);
        Drawable rightIcon = a.getDrawable(R.styleable.customView_rightIcon);

        if (leftTextView != null)
            leftTextView.setText(leftText);

        if (rightTextView != null)
        {
            // A non-empty rightText takes precedence. Only when it is null or empty is rightIcon
            // drawn as the right text view's background, so rightText absent plus rightIcon set
            // gives an icon in place of text.
            if (rightText != null && rightText.length() > 0) {
                rightTextView.setText(rightText);
            }
            else {
                if (rightIcon != null) {
                    rightTextView.setBackgroundDrawable(rightIcon);
                }
            }
        }

        if (centerTextView != null)  centerTextView.setText(centerText);
        // When the icon attribute is absent, the drawable is null, and setting a null background
        // clears whatever background the layout gave these views.
        if (leftIconView != null) leftIconView.setBackgroundDrawable(leftIcon);
        if (rightTextViewWithIcon != null) rightTextViewWithIcon.setBackgroundDrawable(rightIcon);
        a.recycle();

        layout.setVisibility(VISIBLE);

    }

    public void setRightNewLayout() {
        // Makes the right text view square, with both sides equal to the header_margin_left
        // dimension in pixels. The cast requires that view's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightTextView.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.header_margin_left);
        layoutParams.width = layoutParams.height;
        rightTextView.setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {

    }

    public EditText getLeftEditText() {
        return leftEditText;
    }

    public void setLeftEditText(EditText leftEditText) {
        this.leftEditText = leftEditText;
    }

    /**
     * Like the other setters, this needs the matching field bound by readAttributes on the
     * non-isThree path.
     */
    public void setRightText(String text)
    {
        rightTextView.setText(text);
    }

    public void setRightTextColor(int resouceId)
    {
        // Takes a color resource id and resolves it, whereas setLeftTextViewColor takes the color
        // value itself.
        rightTextView.setTextColor(getResources().getColor(resouceId));
    }

    public void setLeftTextView(String text)
    {
        leftTextView.setText(text);
    }

    /**
     * Takes a drawable resource id and sets it as the background, the same way readAttributes
     * applies icons.
     */
    public void setLeftIconView(int resouceId) { leftIconView.setBackgroundResource(resouceId);}

    public void setCenterTextView(String text)
    {
        centerTextView.setText(text);
    }

    public void setRightIconView(int resouceId) {rightTextViewWithIcon.setBackgroundResource(resouceId);}

    public void setLeftTextViewColor(int color){leftTextView.setTextColor(color);}

}

/*
 * Renders a text bubble into a transparent Bitmap. The constructor inflates the text_bubble layout
 * with no parent, takes its first child as a RotationLayout and the text view inside it, then
 * applies the default text appearance. makeBitmap sets the text and calls renderBitmap, which
 * measures the inflated tree with no size limit, lays it out at that size and draws it onto a new
 * bitmap, turned by the orientation field. The same inflated views are reused on every call, so
 * each bitmap shows whatever text was set last.
 */
package com.zenmemex.travel.android.mapapi.clusterutil.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/*
    此方法用来生成一个气泡Bitmap
     可以设置bubble的内容
*/
public class BubbleGenerator {
    /**
     * styleForType sends 1 to its default branch, so the default style resolves to
     * Bubble_TextAppearance_Dark.
     */
    private static final int STYLE_WHITE = 1;

    /**
     * Default text style.
     */
    private static final int STYLE_DEFAULT = STYLE_WHITE;


    private final Context context;
    private ViewGroup rootView;
    private TextView textView;
    private View labelView;

    private float anchorU = 0.5F;
    private float anchorV = 1.0F;
    /**
     * Quarter turns applied by renderBitmap: 0 draws as is, 1 and 3 swap the bitmap's width and
     * height, and 2 turns it about the centre. Any other value takes the 270-degree branch without
     * the swap.
     */
    private int orientation;
    private RotationLayout rotationLayout;

    /**
     * Creates a new instance of the BubbleGenerator.
     * The default style will be used.
     */
    public BubbleGenerator(Context context) {
        this.context = context;

        // 初始化 text_bubble 布局
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.text_bubble, null);
        // The layout must have a RotationLayout as its first child, or this cast throws
        // ClassCastException.
        rotationLayout = (RotationLayout) rootView.getChildAt(0);
        textView = (TextView) rotationLayout.findViewById(R.id.text);

        labelView = textView;

        applyStyle(STYLE_DEFAULT);
    }


    /**
     * Transforms a String in a text bubble.
     * For example transform the String "I'm Dexter!" to a speech bubble
     * containing the mentioned String.
     */
    public Bitmap makeBitmap(String text) {
        // The guard skips the text change if the layout had no view with id text; the bubble is
        // then drawn with its current content.
        if (textView != null) {
            textView.setText(text);
        }

        return renderBitmap();
    }


    public Bitmap renderBitmap() {

        // Size 0 with UNSPECIFIED places no limit on the tree, so each view takes its natural
        // size.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(measureSpec, measureSpec);

        int measuredWidth = rootView.getMeasuredWidth();
        int measuredHeight = rootView.getMeasuredHeight();


        // Layout must run before draw; without it the views keep zero bounds and nothing would be
        // painted.
        rootView.layout(0, 0, measuredWidth, measuredHeight);

        int width = measuredWidth;
        int height = measuredHeight;

        // 旋转 90 或 270 度时宽高互换
        if (orientation == 1 || orientation == 3) {
            width = rootView.getMeasuredHeight();
            height = rootView.getMeasuredWidth();
        }

        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 将bitmap背景弄成透明背景
        returnedBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(returnedBitmap);

        if (orientation != 0) {
            if (orientation == 1) {
                // After the translate, rotating by 90 puts the content's top-left at the bitmap's
                // top-right corner, so the 200-wide content runs down the 200-tall bitmap.
                canvas.translate(width, 0);
                canvas.rotate(90);
            } else if (orientation == 2) {
                // The pivot is the bitmap centre, taken by integer division; a 101x80 bitmap turns
                // about (50, 40).
                canvas.rotate(180, width / 2, height / 2);
            } else {
                // For 270 the origin moves to the bottom-left, so the content runs upward from
                // there.
                canvas.translate(0, height);
                canvas.rotate(270);
            }
        }
        //此处生成气泡
        rootView.draw(canvas);
        return returnedBitmap;
    }


    /**
     * Applies the given style to the BubbleGenerator.
     *
     * @param style the style
     */
    public void applyStyle(int style) {
        setTextAppearance(context, styleForType(style));
    }

    /***************************************************************************
     * TextAppearance
     **************************************************************************/

    public void setTextAppearance(Context context, int resid) {
        if (textView != null) {
            textView.setTextAppearance(context, resid);
        }
    }


    /**
     * Types 3 to 7 map to the light text appearance. Every other value, including 1, maps to the
     * dark one.
     */
    private static int styleForType(final int type) {
        switch (type) {
            case 5:
            case 6:
            case 7:
            case 3:
            case 4:
                return R.style.Bubble_TextAppearance_Light;
            default:
                return R.style.Bubble_TextAppearance_Dark;
        }
    }
}

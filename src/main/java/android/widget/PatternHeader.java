/*
 * Lays out a header row of three descendants found by id: a left view, a right view and a title.
 * onMeasure measures the two side views first with the header's own width spec, then gives the
 * title only the width they leave. The header's height is its tallest visible child plus vertical
 * padding. onLayout pins the side views to the padding edges, centres every view vertically, and
 * centres the title across the whole width before shifting it into the gap between the sides. Both
 * passes expect all three ids to be present, and a view marked GONE takes no space.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelretor.homeLife.R;

public class PatternHeader extends ViewGroup
{
    public PatternHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PatternHeader(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);

        int maxChildHeight = 0;
        int usedWidth = 0;

        // The side views are measured before the title so that their widths are known when the
        // title's width spec is built.
        View leftContent = this.findViewById(R.id.pattern_header_left);
        if (leftContent.getVisibility() != GONE) {
            measureChild(leftContent, widthMeasureSpec, heightMeasureSpec);
            usedWidth += leftContent.getMeasuredWidth();
            maxChildHeight = Math.max(maxChildHeight, leftContent.getMeasuredHeight());
        }

        View rightContent = this.findViewById(R.id.pattern_header_right);
        if (rightContent.getVisibility() != GONE) {
            measureChild(rightContent, widthMeasureSpec, heightMeasureSpec);
            usedWidth += rightContent.getMeasuredWidth();
            maxChildHeight = Math.max(maxChildHeight, rightContent.getMeasuredHeight());
        }

        View content = this.findViewById(R.id.pattern_header_title);
        if (content.getVisibility() != GONE) {
            // The title's limit is whatever the sides leave, in the parent's mode. For example,
            // with 400 available, a 60-wide left view and an 80-wide right view, the spec is 260.
            // measureChild then also takes off this header's horizontal padding.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth - usedWidth, MeasureSpec.getMode(widthMeasureSpec));
            measureChild(content, childWidthSpec, heightMeasureSpec);

            maxChildHeight = Math.max(maxChildHeight, content.getMeasuredHeight());
        }

        // The header always asks for the full width of its spec. Only its height depends on the
        // children.
        int desiredWidth = availableWidth;
        int desiredHeight = maxChildHeight + this.getPaddingTop() + this.getPaddingBottom();

        desiredHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());
        desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());

        // resolveSize keeps the requested size within the limits of an AT_MOST or EXACTLY spec.
        this.setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = r - l;
        int height = b - t;

        // The guide lines start at the padding edges and move inward as each side view is placed.
        // The band left between them is where the title may sit.
        int leftGuideLine = this.getPaddingLeft();
        int rightGuideLine = width - this.getPaddingRight();
        int upGuideLine = this.getPaddingTop();
        int downGuideLine = height - this.getPaddingBottom();

        View leftContent = this.findViewById(R.id.pattern_header_left);
        if (leftContent.getVisibility() != GONE) {
            int l1 = leftGuideLine;
            int r1 = l1 + leftContent.getMeasuredWidth();
            // The view is centred vertically inside the padded area. For example, with a height of
            // 100, top and bottom padding of 10 and a child 40 high, t1 = 10 + (80 - 40) / 2 = 30.
            int t1 = upGuideLine + (downGuideLine - upGuideLine - leftContent.getMeasuredHeight()) / 2;
            int b1 = t1 + leftContent.getMeasuredHeight();

            leftContent.layout(l1, t1, r1, b1);

            leftGuideLine = r1;
        }

        View rightContent = this.findViewById(R.id.pattern_header_right);
        if (rightContent.getVisibility() != GONE) {
            int r1 = rightGuideLine;
            int l1 = r1 - rightContent.getMeasuredWidth();
            int t1 = upGuideLine + (downGuideLine - upGuideLine - rightContent.getMeasuredHeight()) / 2;
            int b1 = t1 + rightContent.getMeasuredHeight();

            rightContent.layout(l1, t1, r1, b1);

            rightGuideLine = l1;
        }

        View content = this.findViewById(R.id.pattern_header_title);
        if (content.getVisibility() != GONE) {
            // Center the title in the whole header, then shift it to stay between the side views
            int l1 = (width - content.getMeasuredWidth()) / 2;
            int r1 = l1 + content.getMeasuredWidth();

            // For example, with a width of 400 and a title 200 wide, the title starts at 100..300.
            // If the right guide is at 280, it shifts left by 20 to 80..280.
            if (r1 > rightGuideLine) {
                int delta = r1 - rightGuideLine;
                r1 -= delta;
                l1 -= delta;
            }

            // This check runs last, so the left side wins when the title is wider than the gap. In
            // the example above, a left guide at 90 moves the title back to 90..290, past the
            // right guide.
            if (l1 < leftGuideLine) {
                int delta = leftGuideLine - l1;
                l1 += delta;
                r1 += delta;
            }

            int t1 = upGuideLine + (downGuideLine - upGuideLine - content.getMeasuredHeight()) / 2;
            int b1 = t1 + content.getMeasuredHeight();

            content.layout(l1, t1, r1, b1);
        }
    }
}

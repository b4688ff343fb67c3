/*
 * Set on a TextView, it finds the character under a touch from the view's layout and runs the
 * first ClickableSpan there when the finger lifts. initialize turns off focus and click handling
 * on the view, and onTouchEvent consumes only touches that land on a span, so other touches fall
 * through to the parent.
 */
package tools;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that runs the ClickableSpan under a tap. Unlike LinkMovementMethod it does not
 * scroll or take focus, so a TextView in a list row leaves row taps to the list.
 */
public class ClickableMovementMethod extends BaseMovementMethod {

    private static ClickableMovementMethod instance;

    /**
     * One shared, stateless instance, created on first use.
     */
    public static ClickableMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean canSelectArbitrarily() {
        // No text selection is offered through this method.
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        // The down event over a span is consumed too, so the view keeps receiving the gesture
        // until the up that fires the click.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // Touch coordinates are moved into layout space, minus padding plus scroll: a tap at x
            // 60 with left padding 10 and no scroll looks at layout x 50.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                // Before the view is laid out there is no layout to hit-test.
                return false;
            }
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // A zero-length range returns the spans covering that offset; when several overlap,
            // only the first is run.
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        widget.setFocusable(false);
        // setMovementMethod makes the view clickable; a view that is not lets the list take the gesture.
        widget.setClickable(false);
        widget.setLongClickable(false);
    }
}

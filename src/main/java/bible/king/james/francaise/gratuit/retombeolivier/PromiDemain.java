/*
 * A TextView that puts a black shadow, radius 6 px and offset 2 px right and down, under its text
 * whichever constructor builds it.
 */
package bible.king.james.francaise.gratuit.retombeolivier;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The verse text of the random and daily screen. It draws a dark shadow under its letters so the
 * text stays readable on any background picture.
 */
public class PromiDemain extends AppCompatTextView {

    public PromiDemain(Context context) {
        this(context, null);
    }

    public PromiDemain(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, so views inflated from XML and views made in code get the
        // same shadow.
        setShadowLayer(6f, 2f, 2f, Color.BLACK);
    }
}

// A plain stand-in for the vertical tab layout library (q.rorbin.verticaltablayout), not the real
// one.
package q.rorbin.verticaltablayout.c;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import q.rorbin.verticaltablayout.c.a.c;

/**
 * A tab showing a centred title, coloured by whether it is selected.
 */
public class b extends d {

    private TextView titleView;
    private c title = new c.a().a();

    public b(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showTitle();
    }

    /**
     * Sets the title.
     */
    public b a(c title) {
        this.title = title;
        showTitle();
        return this;
    }

    /**
     * Sets the background drawable, usually a selector on the checked or selected state.
     */
    public b a(int backgroundResId) {
        setBackgroundResource(backgroundResId);
        return this;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        showTitle();
    }

    private void showTitle() {
        titleView.setText(title.getContent());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, title.getTextSize());
        titleView.setTextColor(title.getColor(isChecked()));
    }
}

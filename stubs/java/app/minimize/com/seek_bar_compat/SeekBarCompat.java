// Stand-in for SeekBarCompat's app.minimize.com.seek_bar_compat.SeekBarCompat (not on Maven
// Central): the library's SeekBar with the same look on every Android version; here a plain SeekBar.
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarCompat extends SeekBar {

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

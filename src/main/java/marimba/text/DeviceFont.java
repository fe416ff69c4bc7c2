/*
 * Font subclass that looks up its AWT font metrics from the default toolkit on first request and
 * caches them, along with the character width table.
 */
package marimba.text;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

public class DeviceFont extends Font {
    FontMetrics metrics;

    int[] widths;

    DeviceFont(String name, int style, int size) {
        super(name, style, size);
    }

    FontMetrics getMetrics() {
        if (metrics == null) {
            metrics = Toolkit.getDefaultToolkit().getFontMetrics(this);
        }
        return metrics;
    }

    /**
     * Goes through getMetrics, so the metrics are fetched first if no earlier call has cached
     * them.
     */
    final int[] getWidths() {
        if (widths == null) {
            widths = getMetrics().getWidths();
        }
        return widths;
    }

}

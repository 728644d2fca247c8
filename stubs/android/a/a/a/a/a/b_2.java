/*
 * Stand-in for the crash-report library that Logger sets up, under the names the files give it:
 * a(mode) and a(flag) keep the settings, a() would start reporting and sends nothing here.
 */
package a.a.a.a.a;

import org.a.a.i;

public class b_2 {

    private i mode;
    private boolean enabled;

    public void a(i mode) {
        this.mode = mode;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public void a() {
    }
}

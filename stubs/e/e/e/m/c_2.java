// Stand-in for the Firebase collection switch (shortened c_2): a() is the shared instance, c(on)
// turns collection on or off.
package e.e.e.m;

public class c_2 {

    private static final c_2 INSTANCE = new c_2();

    private boolean enabled;

    public static c_2 a() {
        return INSTANCE;
    }

    public void c(boolean enabled) {
        this.enabled = enabled;
    }
}

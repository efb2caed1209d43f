// Stand-in for the outside helper (shortened b_2) that SchemeActivity creates with itself and
// drops at once; it does nothing.
package e.h.a;

import android.app.Activity;

public class b_2 {

    public b_2(Activity activity) {
    }
}

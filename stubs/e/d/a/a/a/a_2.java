// Stand-in for the view binder (shortened a_2): a(activity, type) sets each field of type
// annotated with d_2 to the activity's view of that id.
package e.d.a.a.a;

import android.app.Activity;

import java.lang.reflect.Field;

public class a_2 {

    public static void a(Activity activity, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            d_2 binding = field.getAnnotation(d_2.class);
            if (binding != null) {
                field.setAccessible(true);
                try {
                    field.set(activity, activity.findViewById(binding.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}

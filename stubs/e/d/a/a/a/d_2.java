// Stand-in for the view binder's field annotation (shortened d_2): carries the id of the view
// the field is bound to.
package e.d.a.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface d_2 {

    int value();
}

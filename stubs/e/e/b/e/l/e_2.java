// Stand-in for the Play services OnFailureListener (shortened e_2), called c.
package e.e.b.e.l;

public interface e_2 {

    void c(Exception exception);
}

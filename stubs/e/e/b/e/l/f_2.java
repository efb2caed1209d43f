// Stand-in for the Play services OnSuccessListener (shortened f_2).
package e.e.b.e.l;

public interface f_2<T> {

    void onSuccess(T result);
}

// Stand-in for the Play services Task (shortened i_2): a task that is already complete, so each
// listener runs at once with its result; e and addOnSuccessListener add a success listener, c a
// failure listener.
package e.e.b.e.l;

public class i_2<T> {

    private final T result;
    private final Exception exception;

    public i_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public i_2<T> e(f_2<? super T> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public i_2<T> addOnSuccessListener(f_2<? super T> listener) {
        return e(listener);
    }

    public i_2<T> c(e_2 listener) {
        if (exception != null) {
            listener.c(exception);
        }
        return this;
    }
}

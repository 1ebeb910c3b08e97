package stubserver;

/** Stand-in for the app's backend: a refused request, answered with succflag "1", this retcode and message. */
public class Fail extends Exception {
    public final String code;

    public Fail(String code, String msg) {
        super(msg);
        this.code = code;
    }
}

package dalderix.mini.policeman;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

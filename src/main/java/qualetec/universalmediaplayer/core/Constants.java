package qualetec.universalmediaplayer.core;

/**
 * Marks of a Unity streaming-asset path on Android: jar:file://<path of the apk>!/assets/<file>
 */
public final class Constants {
    public static final String ROOT_PACKAGE = "jar:file://";
    public static final String ROOT_ASSETS = "!/assets/";

    private Constants() {
    }
}

/*
 * Holds one driver's loaded metadata. displayName appends the version after a space, e.g. name X
 * and version 1.2 give "X 1.2", and gives just the name when the version is empty.
 */
package common;

/** An imported custom GPU driver: its folder's name, its name and version, and its library's file name. */
public class GpuDriver {

    public final String id;
    public final String name;
    public final String version;
    public final String library;

    public GpuDriver(String id, String name, String version, String library) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.library = library;
    }

    public final String displayName() {
        return version.isEmpty() ? name : name + " " + version;
    }
}
